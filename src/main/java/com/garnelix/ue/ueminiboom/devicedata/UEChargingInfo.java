package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Battery state from the reply to QueryChargingInfo: byte 3 is the charge in percent, and byte 4
 * is 1 while the speaker is charging.
 */
public class UEChargingInfo {

	private int mCharge;
	private boolean mIsCharging;

	public UEChargingInfo() {
	}

	public UEChargingInfo(byte[] returnMessage) {
		// The mask keeps charge values above 127 from turning negative.
		mCharge = returnMessage[3] & 0xFF;
		// Any non-zero byte counts as charging, not only 1.
		mIsCharging = returnMessage[4] != 0;
	}

	public int getCharge() {
		return mCharge;
	}

	public boolean isCharging() {
		return mIsCharging;
	}
}
