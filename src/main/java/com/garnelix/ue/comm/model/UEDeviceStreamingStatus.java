package com.garnelix.ue.comm.model;

/**
 * Streaming (restreaming / TWS) statuses of the UE device, as sent in byte 3 of the 0x0167 push
 * and of the reply to QueryDeviceStatus.
 */
public enum UEDeviceStreamingStatus {

	/**
	 * The codes are the raw byte values, and getStatus matches them exactly, so every code must
	 * stay unique.
	 */
	UNDEFINED(0x00), A2DP_CONNECTED(0x01), A2DP_STREAMING(0x02), A2DP_STREAMING_STOPPED(0x03),
	PAIRING_IN_DISCOVERY_MODE(0x04), PAIRING_IN_INQUIRY_MODE(0x05), TWS_CONNECTED(0x06),
	TWS_DISCONNECTED(0x07), TWS_LINK_LOSS(0x08), TWS_PAIRING_FAILED(0x09), TWS_STOPPED(0x0A),
	TWS_STREAMING(0x0B), TWS_STREAMING_STOPPED(0x0C);

	UEDeviceStreamingStatus(int code) {
		this.code = code;
	}

	/**
	 * @return the status for the given code, or null when the code is unknown
	 */
	public static UEDeviceStreamingStatus getStatus(int code) {
		for (UEDeviceStreamingStatus status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		// Callers get null for any code not listed here and must handle it.
		return null;
	}

	public int getCode() {
		return code;
	}

	private final int code;
}
