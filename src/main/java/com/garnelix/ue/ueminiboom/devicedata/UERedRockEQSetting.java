package com.garnelix.ue.ueminiboom.devicedata;

/**
 * EQ presets of the speaker. The declaration order is the order of the EQ string arrays.
 */
public enum UERedRockEQSetting {

	/**
	 * Reordering these constants changes which name and description each preset shows.
	 */
	STANDARD(0x00), BASS_BOOST(0x01), VOCAL(0x02), OUTDOOR(0x03);

	UERedRockEQSetting(int code) {
		this.code = code;
	}

	public static int getCode(UERedRockEQSetting setting) {
		return setting.code;
	}

	/**
	 * @return the preset of the given code, or null when the code is unknown
	 */
	public static UERedRockEQSetting getEQSetting(int code) {
		for (UERedRockEQSetting setting : values()) {
			if (setting.code == code) {
				return setting;
			}
		}
		return null;
	}

	private final int code;
}
