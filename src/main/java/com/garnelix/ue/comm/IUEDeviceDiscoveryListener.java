/*
 * Callbacks telling a client that a UE device's connection or streaming status changed.
 */
package com.garnelix.ue.comm;

import com.garnelix.ue.comm.model.UEDevice;

public interface IUEDeviceDiscoveryListener
{
	public void connectionChanged(UEDevice connectionDevice);
    public void statusChanged(UEDevice statusChangedDevice);
}
