package com.garnelix.ue.comm;

/**
 * Describes one device command: its code, its name and the bytes it sends.
 */
public interface IUEDeviceCommands<E extends Enum<E>>
{
	/**
	 * Return the command hexadecimal code
	 */
	public int getCommandHex();
	
	/**
	 * Return the command name as String
	 */
	public String getCommandName();
	
	public int getReturnCommand();
	
	/**
	 * Returns the message data for the command
	 */
	public byte[] buildCommandData();
}
