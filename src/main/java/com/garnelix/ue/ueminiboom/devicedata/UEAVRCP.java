package com.garnelix.ue.ueminiboom.devicedata;

/**
 * AVRCP pass-through operations the speaker forwards to the audio source.
 */
public enum UEAVRCP {

	/**
	 * These are the standard AVRCP pass-through operation IDs, so they must not be renumbered.
	 */
	VOLUME_UP(0x41), VOLUME_DOWN(0x42), PLAY(0x44), PAUSE(0x46), NEXT(0x4B), PREVIOUS(0x4C);

	UEAVRCP(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private final int value;
}
