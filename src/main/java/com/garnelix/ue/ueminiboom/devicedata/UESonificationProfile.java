package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Alert sound profiles. The code indexes the sonification names array.
 */
public enum UESonificationProfile {

	/**
	 * The codes index the names array, so they must stay 0-based and contiguous.
	 */
	NONE(0x00), GUITAR(0x01);

	UESonificationProfile(int code) {
		this.code = code;
	}

	public static int getCode(UESonificationProfile profile) {
		return profile.code;
	}

	/**
	 * @return the profile of the given code, or null when the code is unknown
	 */
	public static UESonificationProfile getProfile(int code) {
		for (UESonificationProfile profile : values()) {
			if (profile.code == code) {
				return profile;
			}
		}
		return null;
	}

	private final int code;
}
