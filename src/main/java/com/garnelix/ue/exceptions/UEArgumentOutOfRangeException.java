/*
 * Signals an out-of-range argument for a device command, carrying a text message or raw bytes that
 * UEException turns into a string through UEUtils.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;

public class UEArgumentOutOfRangeException extends UEException {
	private static final long serialVersionUID = 1217838350762961601L;

	public UEArgumentOutOfRangeException(IUEDeviceCommands<?> command, String message) {
		super(command, message);
	}
	
	public UEArgumentOutOfRangeException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		super(command, hexMessage);
	}
}
