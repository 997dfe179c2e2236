/*
 * Signals an error result from a device command; its two constructors pass the command and a text
 * or byte message straight to UEException.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;

public class UEErrorResultException extends UEException {
	private static final long serialVersionUID = -184138025386325165L;

	public UEErrorResultException(IUEDeviceCommands<?> command, String message) {
		super(command, message);
	}
	
	public UEErrorResultException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		super(command, hexMessage);
	}
}
