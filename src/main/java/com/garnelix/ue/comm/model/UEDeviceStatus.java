package com.garnelix.ue.comm.model;

/**
 * Possible statuses of the UE device
 *
 */
public enum UEDeviceStatus {

	DISCONNECTED(0x0), CONNECTING(0x1), CONNECTED(0x2), DISCONNECTING(0x3), PLAYING(0xA), UNKNOWN(-0x1);

	UEDeviceStatus(int _status) {
		this.statusValue = _status;
	}

	public static UEDeviceStatus getStatus(int code) {
		// Looked up by statusValue; a code that no status has gives UNKNOWN.
		for (UEDeviceStatus status : UEDeviceStatus.values()) {
			if (status.statusValue == code) {
				return status;
			}
		}
		return UNKNOWN;
	}

	public static int getValue(UEDeviceStatus status) {
		return status.statusValue;
	}

	/**
	 * Numeric value of the status.
	 */
	int statusValue;
}
