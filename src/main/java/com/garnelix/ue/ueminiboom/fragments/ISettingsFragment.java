/*
 * Settings screens implement this to be refreshed from DeviceFullInfo and receive device discovery
 * callbacks.
 */
package com.garnelix.ue.ueminiboom.fragments;

import com.garnelix.ue.comm.IUEDeviceDiscoveryListener;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;

public interface ISettingsFragment extends IUEDeviceDiscoveryListener {
	public void updateData(DeviceFullInfo deviceInfo);
}
