/*
 * Mutable holder for one speaker's identity, versions, battery level and charging state,
 * sonification profile and EQ settings, filled in field by field.
 */
package com.garnelix.ue.ueminiboom.models;

import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

/**
 * Class to store all the data on a single place
 */
public class DeviceFullInfo
{
	public String serialNumber;
	public String name;
	public int level;
	public String deviceID;
	public String firmwareVersion;
	public String hardwareVersion;
	public boolean isCharging;
	public UESonificationProfile sonificationProfile;
	public UERedRockEQSetting EQSettings;
	/**
	 * Starts at -2 rather than 0 until a value is assigned.
	 */
	public int twsSavePair = -2;
}
