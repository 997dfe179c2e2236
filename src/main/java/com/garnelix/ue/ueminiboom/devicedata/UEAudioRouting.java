package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Audio routing of a restreaming pair. The speaker keeps the last routing set and reports it as
 * [code, 0xF7].
 */
public enum UEAudioRouting {

	Double(0x01), Stereo(0x02), MasterLeft(0x03), MasterRight(0x04);

	UEAudioRouting(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return the routing of the two reply bytes, or null when the code is unknown
	 */
	public static UEAudioRouting getRouting(byte[] value) {
		for (UEAudioRouting routing : values()) {
			// Only the first byte is read, and the trailing 0xF7 is ignored. Routing codes are
			// below 0x80, so comparing the signed byte with them is exact.
			if (routing.code == value[0]) {
				return routing;
			}
		}
		return null;
	}

	private final int code;
}
