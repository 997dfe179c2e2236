/*
 * Signals an acknowledgement of the wrong length for a device command, holding the command plus a
 * text or byte message through UEException.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;

public class UEWrongLengthAckException extends UEException {
	private static final long serialVersionUID = 5878761023817648700L;

	public UEWrongLengthAckException(IUEDeviceCommands<?> command, String message) {
		super(command, message);
	}
	
	public UEWrongLengthAckException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		super(command, hexMessage);
	}
}
