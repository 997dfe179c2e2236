/*
 * Drives one speaker over a command protocol. Each public method builds a command with
 * UERedRockCommands.newCommand, sometimes with a byte payload, and sends it through the inherited
 * execCommand. Where a reply matters, its bytes from index 3 onward are decoded into strings,
 * enums or info objects. Setters encode their argument into a short payload and ignore the reply.
 * Firmware version, device ID, hardware revision and colour are kept in instance fields after the
 * first read, and dropDeviceCache clears them so the next getter asks the device again, while
 * alarm support is probed once and remembered separately.
 */
package com.garnelix.ue.ueminiboom;

import android.util.Log;

import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.exceptions.UEErrorResultException;
import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.exceptions.UEWrongLengthAckException;
import com.garnelix.ue.ueminiboom.devicedata.UEAVRCP;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo.AlarmSetCommand;
import com.garnelix.ue.ueminiboom.devicedata.UEAudioRouting;
import com.garnelix.ue.ueminiboom.devicedata.UEChargingInfo;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.devicedata.UEHardwareInfo;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands.Commands;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

import java.io.UnsupportedEncodingException;

/**
 * Speaker-specific device on top of UEDevice; the MAC address goes straight to the superclass
 * constructor, and every command in this class is sent through the inherited execCommand.
 */
public class UERedRockDevice extends UEDevice {

	/**************************************************
	 * 
	 * CONSTANTS
	 * 
	 **************************************************/

	private static final short RETRY_LIMIT = 5;
	/**
	 * Longest name, counted in UTF-8 bytes, that setBluetoothName sends; one zero terminator is
	 * added after it, so the payload is at most 49 bytes.
	 */
	private static final short BTNAME_LENGTH_ACCEPTED = 48;

	private static final String TAG = "UERedRockDevice";

	private static boolean DEBUG_MODE = true;

	/**************************************************
	 * 
	 * INSTANCE VARIABLES
	 * 
	 **************************************************/

	// Device data cache
	private int _deviceColorCache = UEColour.NO_COLOR.getCode();
	/**
	 * Together with the colour code above, these hold values read once from the device; null means
	 * not read yet, and dropDeviceCache returns all of them to that state.
	 */
	private String _firmwareVersionCache;
	private String _deviceIDCache;
	private String _hardwareRevisionCache;

	/**
	 * Three-state result of isAlarmSupported: null until a probe decides, then true or false for
	 * the life of this object, since dropDeviceCache leaves it untouched.
	 */
	Boolean _isAlarmSupported = null;

	/**************************************************
	 * 
	 * CONSTRUCTORS
	 * 
	 **************************************************/

	public UERedRockDevice(String deviceMACAddress) {
		super(deviceMACAddress);
	}

	/**************************************************
	 * 
	 * SET METHODS
	 * 
	 **************************************************/

	public void setBluetoothName(String btName)
			throws UENullResultException, UEWrongLengthAckException,
			UEUnrecognisedCommandException {
		// confine the size of the string
		try {
			// The limit is measured in UTF-8 bytes, not characters, so a multi-byte character
			// counts several times; a null name throws NullPointerException here.
			byte[] valueHex = btName.getBytes("UTF-8");
			int length = valueHex.length;
			// An empty name sends nothing and returns quietly.
			if (length == 0) return;
			
			if (length > BTNAME_LENGTH_ACCEPTED)
				length = BTNAME_LENGTH_ACCEPTED;
			
			// Example: "Kitchen" is 7 bytes, giving an 8-byte payload ending in 0x00; a 60-byte
			// name is cut to 48 bytes plus the terminator, 49 in all.
			byte[] valueHexWithTerminator = new byte[length + 1];
			System.arraycopy(valueHex, 0, valueHexWithTerminator, 0, length);
			valueHexWithTerminator[length] = 0x00;
			UERedRockCommands setBTNameCommand = UERedRockCommands.newCommand(
					Commands.SetBluetoothName, valueHexWithTerminator);
			execCommand(setBTNameCommand);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, no command would be sent.
			e.printStackTrace();
		}
	}

	/**
	 * Sends exactly the same command as setMasterPosition; both only forward to setAudioRouting.
	 */
	public void setReStreamingMode(UEAudioRouting mode)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {

		setAudioRouting(mode);

	}

	public void setMasterPosition(UEAudioRouting pos)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// write to the device
		setAudioRouting(pos);

	}

	/**
	 * The payload is always two bytes: the routing code, then the fixed byte 0xF7. The reply is
	 * not examined.
	 */
	private void setAudioRouting(UEAudioRouting tws) throws UENullResultException,
			UEErrorResultException, UEWrongLengthAckException, UEUnrecognisedCommandException {
		byte[] valueHex = { (byte) tws.getCode(), (byte) 0xF7 };

		UERedRockCommands setAudioRoutingCommand = UERedRockCommands
				.newCommand(Commands.SetAudioRouting, valueHex);

		execCommand(setAudioRoutingCommand);
	}

	public void setEQSetting(UERedRockEQSetting eqSetting)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// The setting's code is narrowed to one byte, so only its low eight bits reach the device.
		byte[] value = { (byte) UERedRockEQSetting.getCode(eqSetting) };
		UERedRockCommands setEQSettingCommand = UERedRockCommands
				.newCommand(Commands.SetEQSetting, value);

		execCommand(setEQSettingCommand);
	}

	public void setSonificationProfile(UESonificationProfile sonificationProfile)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		byte[] value = { (byte) UESonificationProfile
				.getCode(sonificationProfile) };
		UERedRockCommands setSonificationProfileCommand = UERedRockCommands
				.newCommand(Commands.SetSonfication, value);

		execCommand(setSonificationProfileCommand);
	}

	/**************************************************
	 * 
	 * GET METHODS
	 * 
	 **************************************************/

	public String getProtocolVersion()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// Both halves of "0100" are parsed as decimal, so the payload is the two bytes {1, 0}.
		byte[] valueHex = { Byte.parseByte("0100".substring(0, 2)),
				Byte.parseByte("0100".substring(2)) };

		UERedRockCommands getProtocolVersionCommand = UERedRockCommands
				.newCommand(Commands.QueryProtocolVersion, valueHex);

		byte[] returnMessage = execCommand(getProtocolVersionCommand);

		// Reply bytes 3 and 4 are printed as signed numbers; a reply holding 2 and 5 there yields
		// "2.5".
		return String.format("%d.%d", returnMessage[3], returnMessage[4]);
	}

	public String getFirmwareVersion()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		String fwVersion = null;
		// After the first successful query the cached string is returned without contacting the
		// device until dropDeviceCache is called.
		if (_firmwareVersionCache != null)
			fwVersion = _firmwareVersionCache;
		else {
			UERedRockCommands getFirmwareVersionCommand = UERedRockCommands
					.newCommand(Commands.QueryFirmwareVersion, null);
	
			byte[] returnMessage = execCommand(getFirmwareVersionCommand);
	
			// Only the third part is masked with 0xFF, so a raw byte of -56 prints as 200 while
			// the first two print signed; bytes 1, 4, -56 give "1.4.200".
			fwVersion = String.format("%d.%d.%d", returnMessage[3],
					returnMessage[4], returnMessage[5] & 0xFF);
			_firmwareVersionCache = fwVersion;
		}
		return fwVersion;
	}

	public String getHardwareRevision()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {

		// Not queried from the device; a fixed revision is returned
		String hwVersion = null;
		// The string is built once and kept; after dropDeviceCache it is simply rebuilt with the
		// same value.
		if (_hardwareRevisionCache != null)
			hwVersion = _hardwareRevisionCache;
		else {
			hwVersion = String.format("%d.%d.%d", 1, 0, 0);
			_hardwareRevisionCache = hwVersion;
		}
		return hwVersion;
	}

	public String getDeviceID()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		String deviceId = null;
		if (_deviceIDCache != null)
			deviceId = _deviceIDCache;
		else {
			UERedRockCommands getDeviceIDCommand = UERedRockCommands
					.newCommand(Commands.QueryDeviceId, null);
	
			byte[] returnMessage = execCommand(getDeviceIDCommand);
	
			// The three leading bytes and the trailing 0 terminator are dropped, as in
			// UEDevice.getDeviceID.
			int length = returnMessage.length - 4;
			byte[] messageValue = new byte[length];
			System.arraycopy(returnMessage, 3, messageValue, 0, length);
	
			try {
				deviceId = new String(messageValue, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If decoding failed, null is stored, which counts as not cached, so the next call
			// queries the device again.
			_deviceIDCache = deviceId;
		}
		return deviceId;
	}

	public UEDeviceStreamingStatus queryDeviceStatus()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands queryDeviceStatusCommand = UERedRockCommands
				.newCommand(Commands.QueryDeviceStatus, null);

		byte[] returnMessage = execCommand(queryDeviceStatusCommand);
		// Only reply byte 3 is decoded, and the status is not cached, so each call queries the
		// device.
		UEDeviceStreamingStatus status = UEDeviceStreamingStatus
				.getStatus(returnMessage[3]);
		return status;
	}

	public String getBluetoothName()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getBluetoothNameCommand = UERedRockCommands
				.newCommand(Commands.QueryBluetoothName, null);

		byte[] returnMessage = execCommand(getBluetoothNameCommand);

		// Name bytes start after the three leading bytes; the last byte is dropped only when it is
		// 0x00, so a 10-byte reply ending in 0 yields 6 name bytes while one without a terminator
		// keeps its last character. The name is not cached.
		int length = returnMessage.length - 3;
		if (returnMessage[returnMessage.length - 1] == 0x00) length--;	// strip the termination byte
		byte[] messageValue = new byte[length];
		System.arraycopy(returnMessage, 3, messageValue, 0, length);

		String btName = null;
		try {
			btName = new String(messageValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return btName;

	}

	public int getDeviceColor ()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// Any negative cached code triggers a full hardware-info query, which refreshes the field
		// as a side effect; the value is then read from the field, not from the returned info.
		if (_deviceColorCache < 0) {
			//color returned from hardware info
			getHardwareInfo();
		}		
		return _deviceColorCache;
	}
	
	public UEHardwareInfo getHardwareInfo() 
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getHardwareInfoCommand = UERedRockCommands
				.newCommand(Commands.QueryHardwareId, null);

		byte[] returnMessage = execCommand(getHardwareInfoCommand);
		
		// Check if it needs to retry for fetching secondary info
		short ii = 0;
		// A reply whose bytes 5 and 6 are both zero is retried after a one-second wait. ii counts
		// retries from 0 and the check allows it up to RETRY_LIMIT, so with a limit of 5 there are
		// at most six retries before the error is logged and the last reply is parsed anyway.
		while ((returnMessage[5] == 0) && (returnMessage[6] == 0)) {
			if (ii <= RETRY_LIMIT) {
				Log.w(TAG, "Secondary device info error. Waiting 1s for retrying...");
				try {
					// wait needs this object's monitor, so it runs inside synchronized, and the
					// monitor is also held while the retry executes. If the wait is interrupted,
					// the exception is printed, ii is not increased and the loop waits again.
					synchronized (this) {
						wait (1000); // 1s
						returnMessage = execCommand(getHardwareInfoCommand);
						ii++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			} else {
				Log.e(TAG, "Failed on correctly fetching secondary device info");
				break;
			}
		}
		// Parsing and colour caching happen on every call, so calling getHardwareInfo also
		// refreshes the colour returned by getDeviceColor.
		UEHardwareInfo info = new UEHardwareInfo(returnMessage);
		_deviceColorCache = info.getPrimaryDeviceColour();
		return info;
	}

	public UEAudioRouting getAudioRouting() 
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		
		UERedRockCommands getAudioRoutingCommand = UERedRockCommands
				.newCommand(Commands.QueryAudioRouting, null);

		byte[] returnMessage = execCommand(getAudioRoutingCommand);
		// Reply bytes 3 and 4 are decoded together, matching the two-byte payload that
		// setAudioRouting sends.
		byte[] restreamingState = new byte[2];
		System.arraycopy(returnMessage, 3, restreamingState, 0, 2);
		
		return UEAudioRouting.getRouting(restreamingState);
	}

	public UEChargingInfo getChargingInfo()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getChargingInfoCommand = UERedRockCommands
				.newCommand(Commands.QueryChargingInfo, null);

		byte[] returnMessage = execCommand(getChargingInfoCommand);

		// The whole reply, leading bytes included, is handed to UEChargingInfo to parse.
		return new UEChargingInfo(returnMessage);
	}

	public UERedRockEQSetting getEQSetting()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getEQSettingCommand = UERedRockCommands.newCommand(
				Commands.QueryEQSetting, null);

		byte[] returnMessage = execCommand(getEQSettingCommand);
		UERedRockEQSetting setting = UERedRockEQSetting
				.getEQSetting(returnMessage[3]);

		return setting;
	}

	public UESonificationProfile getSonificationProfile()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getSonificationProfileCommand = UERedRockCommands
				.newCommand(Commands.QuerySonfication, null);

		byte[] returnMessage = execCommand(getSonificationProfileCommand);
		UESonificationProfile profile = UESonificationProfile
				.getProfile(returnMessage[3]);

		return profile;
	}

	/**************************************************
	 * 
	 * OTHER COMMAND METHODS
	 * 
	 **************************************************/

	public void beginDeviceDiscoveryMode()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands beginDeviceDiscoveryCommand = UERedRockCommands
				.newCommand(Commands.BeginDeviceDiscovery, null);

		// The reply is discarded; success means only that execCommand did not throw.
		execCommand(beginDeviceDiscoveryCommand);

	}

	public void stopRestreamingMode()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands stopRestreamingCommand = UERedRockCommands
				.newCommand(Commands.StopRestreaming, null);

		execCommand(stopRestreamingCommand);
	}

	public void emitAlertSound()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// The code is passed to emitSound, which splits it into two payload bytes.
		emitSound (0x60C0);
	}
	
	public String getSerialNumber()
			throws UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		UERedRockCommands getSerialNumberCommand = UERedRockCommands
				.newCommand(Commands.QuerySerialNumber, null);

		byte[] returnMessage = execCommand(getSerialNumberCommand);

		// As in getDeviceID, the three leading bytes and the final byte are always dropped; the
		// rest is decoded as US-ASCII and is not cached.
		int length = returnMessage.length - 4;
		byte[] messageValue = new byte[length];
		System.arraycopy(returnMessage, 3, messageValue, 0, length);

		String serial = null;
		try {
			serial = new String(messageValue, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return serial;
	}
	
	public void emitEnableAlarmSound()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		emitSound (0x6071);
	}
	
	public void emitDisableAlarmSound()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		emitSound (0x60BF);
	}
	
	public void emitSound (int soundCode)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// The code is split high byte first: 0x60C0 becomes {0x60, 0xC0}; bits above the low
		// sixteen are discarded.
		byte[] valueHex = new byte[2];
		valueHex[1] = (byte) (soundCode & 0xFF);
		valueHex[0] = (byte) ((soundCode >> 8) & 0xFF);

		UERedRockCommands emitSoundCommand = UERedRockCommands
				.newCommand(Commands.TriggerEvent, valueHex);

		execCommand(emitSoundCommand);		
	}

	/**************************************************
	 * 
	 * ALARM METHODS
	 * 
	 **************************************************/

	public UEAlarmInfo getAlarmInfo()
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// Three queries run in a fixed order (state, volume, repeat day), each merging its reply
		// into the same UEAlarmInfo through setInfo. The one-byte payload array is reused, and
		// each command executes before the array is overwritten for the next query; any failure
		// aborts the method and no partial info is returned.
		byte state[] = new byte[1];
		UEAlarmInfo alarmInfo = new UEAlarmInfo();
		state[0] = (byte) UEAlarmInfo.AlarmGetCommand.ALARM_STATE.getCode();
		UERedRockCommands getAlarmInfoCommand = UERedRockCommands
				.newCommand(Commands.QueryAlarm, state);
		byte[] returnMessage = execCommand(getAlarmInfoCommand);
		alarmInfo.setInfo(returnMessage);

		state[0] = (byte) UEAlarmInfo.AlarmGetCommand.VOLUME.getCode();
		getAlarmInfoCommand = UERedRockCommands.newCommand(
				Commands.QueryAlarm, state);
		returnMessage = execCommand(getAlarmInfoCommand);
		alarmInfo.setInfo(returnMessage);

		state[0] = (byte) UEAlarmInfo.AlarmGetCommand.REPEAT_DAY.getCode();
		getAlarmInfoCommand = UERedRockCommands.newCommand(Commands.QueryAlarm,
				state);
		returnMessage = execCommand(getAlarmInfoCommand);
		alarmInfo.setInfo(returnMessage);

		return alarmInfo;
	}
	
	public UEAlarmInfo getAlarmStatus()
			throws UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// Runs only the state query; isAlarmSupported uses this method as its probe, so its
		// exceptions decide whether alarms count as supported.
		byte state[] = new byte[1];
		UEAlarmInfo alarmInfo = new UEAlarmInfo();
		state[0] = (byte) UEAlarmInfo.AlarmGetCommand.ALARM_STATE.getCode();
		UERedRockCommands getAlarmInfoCommand = UERedRockCommands
				.newCommand(Commands.QueryAlarm, state);
		byte[] returnMessage = execCommand(getAlarmInfoCommand);
		alarmInfo.setInfo(returnMessage);

		return alarmInfo;
	}
	
	public int getAlarmVolume()
			throws UENullResultException, UEWrongLengthAckException,
			UEUnrecognisedCommandException {
		byte state[] = new byte[1];
		UEAlarmInfo alarmInfo = new UEAlarmInfo();
		state[0] = (byte) UEAlarmInfo.AlarmGetCommand.VOLUME.getCode();
		UERedRockCommands getAlarmInfoCommand = UERedRockCommands
				.newCommand(Commands.QueryAlarm, state);
		byte[] returnMessage = execCommand(getAlarmInfoCommand);
		alarmInfo.setInfo(returnMessage);

		// The volume is read from reply byte 4, one later than the single-value replies elsewhere
		// in this class, and returned as a signed byte.
		return returnMessage[4];
	}

	public void setAlarm(AlarmSetCommand command, long value)
			throws UEErrorResultException, UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {

		// At most one branch below matches a given command; a command that matches none leaves the
		// payload null and SetAlarm is sent without one.
		byte[] valueHex = null;
		if (command.equals(AlarmSetCommand.CLEAR)) {
			valueHex = new byte[2];
			valueHex[0] = (byte) AlarmSetCommand.CLEAR.getCode();
			// Only the low byte of value is sent.
			valueHex[1] = (byte) value;
		}

		if (command.equals(AlarmSetCommand.SET_ALARM)) {
			byte state = (byte) command.getCode();
			// value is written as eight hex digits, zero-padded on the left, then sent high byte
			// first in payload bytes 1 to 4, between the command byte and a trailing 0. Example:
			// 3600 is "e10", padded to "00000e10", giving {cmd, 0x00, 0x00, 0x0E, 0x10, 0}. value
			// must lie between 0 and 0xFFFFFFFF for the string to have at most eight digits.
			String timerLengthHex = Long.toHexString(value);
			int length = timerLengthHex.length();
			int offset = 8 - length;
			if (offset > 0) {
				char[] zeros = new char[offset];
				for (int i = 0; i < offset; i++)
					zeros[i] = "0".charAt(0);
				String sOffset = new String(zeros);
				timerLengthHex = sOffset.concat(timerLengthHex);
			}
			
			valueHex = new byte[6];
			// Works backwards over digit pairs: i = 4 puts characters 6 to 8 into byte 4, and i =
			// 1 puts characters 0 to 2 into byte 1.
			for (int i = 4; i > 0; i--) {
				int start = i * 2 - 2;
				int end = i * 2;
				valueHex[i] = (byte) Integer.parseInt(
						timerLengthHex.substring(start, end), 16);
				length = length - 2;
			}
			valueHex[0] = state;	// CMD
			valueHex[5] = 0;
		}

		if (command.equals(AlarmSetCommand.STOP_CURRENT_ALARM)) {
			valueHex = new byte[2];
			valueHex[0] = (byte) AlarmSetCommand.STOP_CURRENT_ALARM.getCode();
			valueHex[1] = (byte) value;
		}

		if (command.equals(AlarmSetCommand.SNOOZE)) {
			valueHex = new byte[1];
			valueHex[0] = (byte) AlarmSetCommand.SNOOZE.getCode();
		}

		if (command.equals(AlarmSetCommand.SET_SNOOZE_TIME)) {
			valueHex = new byte[3];
			valueHex[0] = (byte) AlarmSetCommand.SET_SNOOZE_TIME.getCode();
			// The snooze payload is always the fixed bytes 10 and 1; value is ignored.
			valueHex[1] = 10;
			valueHex[2] = 1;
		}

		if (command.equals(AlarmSetCommand.SET_ALARM_VOLUME)) {
			valueHex = new byte[2];
			valueHex[0] = (byte) AlarmSetCommand.SET_ALARM_VOLUME.getCode();
			// Volumes outside 0 to 15 are replaced by 10, so 20 is sent as 10 with an error
			// logged.
			if ((value < 0) || (value > 15)) {
				Log.e(TAG, "Volume value " + value + " is out of bound. Set volume to 10" );
				value = 10;
			}
			valueHex[1] = (byte) value;
		}

		if (command.equals(AlarmSetCommand.SET_REPEAT_DAY)) {
			valueHex = new byte[3];
			valueHex[0] = (byte) AlarmSetCommand.SET_REPEAT_DAY.getCode();
			// A value of 1 sets all seven low bits (0x7F); any other value leaves byte 1 at its
			// default 0, the same as passing 0. Byte 2 is always 0.
			if (value == 1)
				valueHex[1] = 0x7F; // turned on for everyday
			else if (value ==0)
				valueHex[1] = 0x00; // turned off
		}

		if (command.equals(AlarmSetCommand.ACK_ALARM)) {
			valueHex = new byte[2];
			valueHex[0] = (byte) AlarmSetCommand.ACK_ALARM.getCode();
			valueHex[1] = (byte) value;
		}

		if (command.equals(AlarmSetCommand.BACKUP_TONE)) {
			valueHex = new byte[2];
			valueHex[0] = (byte) AlarmSetCommand.BACKUP_TONE.getCode();
			valueHex[1] = (byte) value;
		}
		UERedRockCommands setAlarmCommand = UERedRockCommands.newCommand(
				Commands.SetAlarm, valueHex);

		execCommand(setAlarmCommand);
	}
	
	
	public void sendAVRCPCommand (UEAVRCP avrcpCommand)
			throws UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		// The command's value is narrowed to one byte.
		byte[] value = { (byte) avrcpCommand.getValue() };
		UERedRockCommands sendAVRCPCommand = UERedRockCommands
				.newCommand(Commands.SendAVRCPCommand, value);

		execCommand(sendAVRCPCommand);
	}
	
	public boolean isAlarmSupported()
			throws UEWrongLengthAckException {
		// The probe runs only while the field is null. A null result or an unrecognised command
		// marks alarms unsupported; a wrong-length ack propagates and leaves the field null, so
		// the next call probes again.
		if (_isAlarmSupported == null) {
			try {
				getAlarmStatus();
				Log.i(TAG, "Alarm is supported");
				_isAlarmSupported = true;
			} catch (UENullResultException e) {
				Log.w(TAG, "Alarm is not supported");
				e.printStackTrace();
				_isAlarmSupported = false;
			} catch (UEUnrecognisedCommandException e) {
				Log.w(TAG, "Alarm is not supported");
				e.printStackTrace();
				_isAlarmSupported = false;
			}	
		}
		return _isAlarmSupported;			
	}
	
	 public void setVolume (int volume)
			 throws UENullResultException,
			 UEWrongLengthAckException, UEUnrecognisedCommandException {
		 // Only the low byte of volume is sent, with no range check here, unlike the clamp applied
		 // to the alarm volume.
		 byte[] value = { (byte) volume };
		 UERedRockCommands setVolumeCommand = UERedRockCommands.newCommand(
				 Commands.SetVolume, value);

		 execCommand(setVolumeCommand);
	}
	 
	 public int getVolume ()
			throws UENullResultException,
			UEWrongLengthAckException, UEUnrecognisedCommandException {
		 UERedRockCommands getVolumeCommand = UERedRockCommands.newCommand(
				 Commands.QueryVolume, null);
		 byte[] returnMessage = execCommand(getVolumeCommand);
		 // Reply byte 3 is returned as a signed byte.
		 return returnMessage[3];
	 }
	 
	 public void setTWSSavePairFlag (int flag) 
				throws UENullResultException,
				UEWrongLengthAckException, UEUnrecognisedCommandException {
			 // Only the low byte of flag is sent.
			 byte[] value = { (byte) flag };
			 UERedRockCommands setTWSSavePairCommand = UERedRockCommands
					 .newCommand(Commands.SetTWSSavePairFlag, value);

			 execCommand(setTWSSavePairCommand);
	}
	 public int getTWSSavePairFlag ()
				throws UENullResultException,
				UEWrongLengthAckException, UEUnrecognisedCommandException {
			 UERedRockCommands getTWSSavePairCommand = UERedRockCommands.newCommand (
					 Commands.QueryTWSSavePairFlag, null);
			 byte[] returnMessage;
			 // A device that does not recognise this query yields -1 instead of an exception;
			 // other failures still propagate.
			 try {
				 returnMessage = execCommand(getTWSSavePairCommand);
			 } catch (UEUnrecognisedCommandException e) {
				 Log.w(TAG, "QueryTWSSavePairFlag not supported");
				 return -1;
			 }
			 Log.i(TAG, "Save pair flag: " + returnMessage[3]);
			 return returnMessage[3];
	 }	
	 
	 public void dropDeviceCache () {
		 // Resets the four cached device values so the next getters re-query; _isAlarmSupported is
		 // kept.
		 _deviceColorCache = UEColour.NO_COLOR.getCode();
		 _deviceIDCache = null;
		 _firmwareVersionCache = null;
		 _hardwareRevisionCache = null;
	 }
}
