package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Hardware info from the reply to QueryHardwareId. Bytes 3-4 describe the primary speaker and
 * bytes 5-6 the second one, each as [model, colour code]. A model of 0xFF means no speaker.
 */
public class UEHardwareInfo {

	private static final int NO_DEVICE = 0xFF;

	private final int mPrimaryDeviceColour;
	private final int mSecondaryDeviceColour;

	public UEHardwareInfo(byte[] returnMessage) {
		mPrimaryDeviceColour = colourOf(returnMessage[3], returnMessage[4]);
		mSecondaryDeviceColour = colourOf(returnMessage[5], returnMessage[6]);
	}

	private static int colourOf(byte model, byte colour) {
		// The model must be masked before comparing: a signed 0xFF byte is -1 and would never
		// equal 255. The result is 0-255, or -1 for no speaker.
		return ((model & 0xFF) == NO_DEVICE) ? UEColour.NO_COLOR.getCode() : (colour & 0xFF);
	}

	public int getPrimaryDeviceColour() {
		return mPrimaryDeviceColour;
	}

	public int getSecondaryDeviceColour() {
		return mSecondaryDeviceColour;
	}
}
