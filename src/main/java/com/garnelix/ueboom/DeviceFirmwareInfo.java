package com.garnelix.ueboom;

/**
 * One firmware entry of the firmware manifest; fields the manifest does not give stay null.
 */
public class DeviceFirmwareInfo
{
	/**
	 * Device ID the entry is for, e.g. "RedRock"
	 */
	public String device;

	/**
	 * Hardware revision the entry is for
	 */
	public String hardwareRev;

	/**
	 * Newest firmware version for this device and hardware revision
	 */
	public String latestFirmware;

	/**
	 * Page describing the firmware update
	 */
	public String firmwareInfoURL;

	/**
	 * Firmware version the entry applies to, or "default" for any
	 */
	public String currentFirmware;

	/**
	 * Compares two dotted versions part by part as numbers, e.g. "1.2.9" is older than "1.2.10".
	 * Missing parts count as 0, so "1.2" equals "1.2.0", and null counts as an empty version.
	 * A part that is not a number is compared as text.
	 * @return negative when first is older than second, 0 when equal, positive when newer
	 */
	public static int compareVersions(String first, String second)
	{
		// The split argument is a regex, so the dot is escaped. Null or blank gives no parts, so
		// compareVersions(null, "0.0") is 0.
		String[] a = (first == null || first.trim().isEmpty()) ? new String[0] : first.trim().split("\\.");
		String[] b = (second == null || second.trim().isEmpty()) ? new String[0] : second.trim().split("\\.");

		int count = Math.max(a.length, b.length);
		for (int i = 0; i < count; i++)
		{
			// A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
			String partA = (i < a.length) ? a[i].trim() : "0";
			String partB = (i < b.length) ? b[i].trim() : "0";

			int result;
			try
			{
				// Parsing as long allows parts beyond int range, and "010" equals "10".
				result = Long.compare(Long.parseLong(partA), Long.parseLong(partB));
			}
			catch (NumberFormatException ex)
			{
				// A part that is not a number falls back to text order, for example "a" before
				// "b". This result is not limited to -1 and 1, so callers should use only its
				// sign.
				result = partA.compareTo(partB);
			}

			if (result != 0)
				return result;
		}
		return 0;
	}
}
