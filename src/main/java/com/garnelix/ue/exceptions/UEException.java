/*
 * Checked exception base for device command failures that keeps the failing command and a message
 * text, building that text from raw bytes through UEUtils when given bytes.
 */
package com.garnelix.ue.exceptions;

import com.garnelix.ue.comm.IUEDeviceCommands;
import com.garnelix.ue.utils.UEUtils;

public class UEException extends Exception {
	private static final long serialVersionUID = -284951423863460531L;
	protected final String mMessage;
	protected final IUEDeviceCommands<?> mCommand;
	
	public UEException(IUEDeviceCommands<?> command, String message) {
		mCommand = command;
		mMessage = message;
	}
	
	public UEException(IUEDeviceCommands<?> command, byte[] hexMessage) {
		this(command, UEUtils.byteArrayToHexString(hexMessage));
	}

	@Override
	public String getMessage() {
		// The message is never handed to Exception, so this override alone supplies it, prefixed
		// by the command name; it therefore needs a non-null command.
		return mCommand.getCommandName() + ": " + mMessage;
	}
	
	public IUEDeviceCommands<?> getCommand() {
		return mCommand;
	}
}
