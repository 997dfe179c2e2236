/*
 * Signals a null result from a device command, keeping the command and a text or byte message
 * exactly as UEException does.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;

public class UENullResultException extends UEException {
	private static final long serialVersionUID = -8157838223473545873L;

	public UENullResultException(IUEDeviceCommands<?> command, String message) {
		super(command, message);
	}
	
	public UENullResultException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		super(command, hexMessage);
	}
}
