/*
 * Public-field holder for a device's ID, colour code and firmware and hardware versions.
 */
package com.garnelix.ue.ueminiboom.models;

public class HomeUpdateData
{
	public String deviceID;
	public int color;
	public String firmwareVersion;
	public String hardwareVersion;
}
