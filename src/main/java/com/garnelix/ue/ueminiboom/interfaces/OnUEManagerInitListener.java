package com.garnelix.ue.ueminiboom.interfaces;

import com.garnelix.ue.comm.UEDeviceManager;

/**
 * Interface to get call backs after UEDeviceManager is successfully initialised
 */
public interface OnUEManagerInitListener 
{
	/**
	 * Called with the manager once it is ready to use.
	 */
	public void initSuccess(UEDeviceManager deviceManager);
}
