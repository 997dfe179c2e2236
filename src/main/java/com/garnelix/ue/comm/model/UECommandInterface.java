package com.garnelix.ue.comm.model;

/**
 * Defines an interface to dispatch device status and connection events to command listeners.
 */
public interface UECommandInterface {

	/**
	 * Dispatches the device status.
	 *
	 * @param deviceStatus
	 *            - the current status of the device.
	 */
	void deviceStatusUpdated(UEDeviceStatus deviceStatus);

	/**
	 * Called when the device connection state has been changed.
	 */
	void deviceConnectionStateChanged();

	/**
	 * Whether the device is connected.
	 *
	 * @return - Whether the connection is made.
	 */
	boolean isConnected();

}
