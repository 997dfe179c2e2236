/*
 * Signals that a device command was not recognised; both constructors defer to UEException for
 * storing the command and the text or byte message.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;

public class UEUnrecognisedCommandException extends UEException {
	private static final long serialVersionUID = -4742307958053018203L;

	public UEUnrecognisedCommandException(IUEDeviceCommands<?> command, String message) {
		super(command, message);
	}
	
	public UEUnrecognisedCommandException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		super(command, hexMessage);
	}
}
