package com.garnelix.ueboom;

/**
 * Plain data holder whose fields start null until they are assigned.
 */
public class DeviceInfo
{
	/**
	 * Integer value converted to hex string
	 */
	public String hexCode;
	
	/**
	 * Informal name for the device
	 */
	public String displayName;
	
	/**
	 * Device type
	 */
	public String deviceType;
	
	/**
	 * Content version
	 */
	public String version;
}
