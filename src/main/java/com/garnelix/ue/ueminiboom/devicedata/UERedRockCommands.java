package com.garnelix.ue.ueminiboom.devicedata;

import com.garnelix.ue.comm.IUEDeviceCommands;

/**
 * A command to the RedRock speaker. Its frame is [length][cmdHi][cmdLo][payload...], where length
 * counts the bytes after itself.
 */
public class UERedRockCommands implements IUEDeviceCommands<UERedRockCommands.Commands> {

	/**
	 * Every command with its code and the command of its reply; the reply command is 0 for sets and
	 * actions, which are answered by an ACK.
	 */
	public enum Commands {
		/**
		 * Each query's reply is its code plus 1. QueryDeviceStatus's reply 0x0167 is the same
		 * command as the status push.
		 */
		QueryBluetoothName(0x0106, 0x0107), SetBluetoothName(0x0108, 0),
		QueryFirmwareVersion(0x0110, 0x0111), QueryProtocolVersion(0x0112, 0x0113),
		QueryDeviceId(0x0114, 0x0115), QuerySerialNumber(0x0116, 0x0117),
		QueryHardwareId(0x0118, 0x0119), QueryChargingInfo(0x011A, 0x011B),
		QueryEQSetting(0x0120, 0x0121), SetEQSetting(0x0122, 0),
		QuerySonfication(0x0124, 0x0125), SetSonfication(0x0126, 0),
		QueryVolume(0x0128, 0x0129), SetVolume(0x012A, 0),
		QueryAudioRouting(0x0130, 0x0131), SetAudioRouting(0x0132, 0),
		QueryTWSSavePairFlag(0x0134, 0x0135), SetTWSSavePairFlag(0x0136, 0),
		BeginDeviceDiscovery(0x0160, 0), StopRestreaming(0x0162, 0),
		QueryDeviceStatus(0x0166, 0x0167),
		TriggerEvent(0x0170, 0), SendAVRCPCommand(0x0172, 0),
		SetAlarm(0x017C, 0), QueryAlarm(0x017E, 0x017F);

		Commands(int code, int returnCommand) {
			this.code = code;
			this.returnCommand = returnCommand;
		}

		public int getCode() {
			return code;
		}

		public int getReturnCommand() {
			return returnCommand;
		}

		private final int code;
		private final int returnCommand;
	}

	private final Commands mCommand;
	private final byte[] mPayload;

	private UERedRockCommands(Commands command, byte[] payload) {
		mCommand = command;
		// The payload array is kept as given, not copied, so changing it before buildCommandData
		// changes the frame.
		mPayload = payload;
	}

	/**
	 * @param payload the command's data, or null when it has none
	 */
	public static UERedRockCommands newCommand(Commands command, byte[] payload) {
		return new UERedRockCommands(command, payload);
	}

	@Override
	public int getCommandHex() {
		return mCommand.getCode();
	}

	@Override
	public String getCommandName() {
		return mCommand.name();
	}

	@Override
	public int getReturnCommand() {
		return mCommand.getReturnCommand();
	}

	@Override
	public byte[] buildCommandData() {
		int payloadLength = (mPayload == null) ? 0 : mPayload.length;
		byte[] data = new byte[payloadLength + 3];
		// The length covers the two command bytes plus the payload. For example, a 3-byte payload
		// gives [5, hi, lo, p0, p1, p2]. The length is one byte, so the payload fits only up to
		// 253 bytes.
		data[0] = (byte) (payloadLength + 2);
		// The command is sent high byte first: 0x0108 becomes 0x01, 0x08.
		data[1] = (byte) ((mCommand.getCode() >> 8) & 0xFF);
		data[2] = (byte) (mCommand.getCode() & 0xFF);
		if (payloadLength > 0) {
			System.arraycopy(mPayload, 0, data, 3, payloadLength);
		}
		return data;
	}

	@Override
	public String toString() {
		return getCommandName();
	}
}
