package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Speaker colours as the speaker reports them in its hardware info. Codes 0 to 4 are the RedRock
 * colours and 5 to 6 the Kora ones; NO_COLOR stands for no speaker.
 */
public enum UEColour {

	/**
	 * NO_COLOR's -1 can never come from a byte masked with 0xFF, so it cannot collide with a
	 * reported colour.
	 */
	NO_COLOR(-1), BLACK_RED(0), BLACK_BLACK(1), BLACK_YELLOW(2), ORANGE_WHITE(3), PURPLE_YELLOW(4),
	KORA_BLACK(5), KORA_BLUE(6);

	UEColour(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static int getCode(UEColour colour) {
		return colour.code;
	}

	/**
	 * @return the colour of the given code, or null when the code is unknown
	 */
	public static UEColour getDeviceColour(int code) {
		for (UEColour colour : values()) {
			if (colour.code == code) {
				return colour;
			}
		}
		return null;
	}

	/**
	 * Both ranges rely on the codes being contiguous, so a new colour must extend them. NO_COLOR
	 * is in neither range.
	 */
	public static boolean isThisRedRockColor(int code) {
		return code >= BLACK_RED.code && code <= PURPLE_YELLOW.code;
	}

	public static boolean isThisKoraColor(int code) {
		return code >= KORA_BLACK.code && code <= KORA_BLUE.code;
	}

	private final int code;
}
