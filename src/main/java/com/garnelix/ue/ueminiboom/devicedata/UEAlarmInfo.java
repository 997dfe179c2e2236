package com.garnelix.ue.ueminiboom.devicedata;

/**
 * Alarm state of the speaker. A reply to QueryAlarm holds the AlarmGetCommand code in byte 3 and
 * its value in byte 4.
 */
public class UEAlarmInfo {

	/** Sub-commands of SetAlarm, sent in the first payload byte. */
	public enum AlarmSetCommand {
		CLEAR(0x01), SET_ALARM(0x02), STOP_CURRENT_ALARM(0x03), SNOOZE(0x04), SET_SNOOZE_TIME(0x05),
		SET_ALARM_VOLUME(0x06), SET_REPEAT_DAY(0x07), ACK_ALARM(0x08), BACKUP_TONE(0x09);

		AlarmSetCommand(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		private final int code;
	}

	/** Sub-commands of QueryAlarm, sent in the only payload byte. */
	public enum AlarmGetCommand {
		ALARM_STATE(0x01), VOLUME(0x02), REPEAT_DAY(0x03);

		AlarmGetCommand(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		private final int code;
	}

	/**
	 * Each field stays 0 until a reply for its sub-command arrives.
	 */
	private int mState;
	private int mVolume;
	private int mRepeatDay;

	public void setInfo(byte[] returnMessage) {
		// The mask reads the byte as 0-255; without it, values of 0x80 and above would turn
		// negative.
		int value = returnMessage[4] & 0xFF;
		// The signed byte compares directly because all codes are below 0x80. A reply with an
		// unknown sub-command changes nothing, and each reply updates only one field.
		if (returnMessage[3] == AlarmGetCommand.ALARM_STATE.getCode()) {
			mState = value;
		} else if (returnMessage[3] == AlarmGetCommand.VOLUME.getCode()) {
			mVolume = value;
		} else if (returnMessage[3] == AlarmGetCommand.REPEAT_DAY.getCode()) {
			mRepeatDay = value;
		}
	}

	public int getState() {
		return mState;
	}

	public int getVolume() {
		return mVolume;
	}

	public int getRepeatDay() {
		return mRepeatDay;
	}
}
