/*
 * Checks the speaker frames that the devicedata classes build and parse, and the code lookups of
 * their enums. A frame is a length byte, the command's high and low bytes, then the payload, and
 * replies are read from offset 3 on.
 */
package com.garnelix.ue.ueminiboom.devicedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands.Commands;

import org.junit.Test;

public class DeviceDataTest {

	@Test
	public void framesCarryLengthCommandAndPayload() {
		// The length byte counts the two command bytes plus the payload, so no payload gives 2 and
		// two payload bytes give 4.
		assertArrayEquals(new byte[] {2, 0x01, 0x14},
				UERedRockCommands.newCommand(Commands.QueryDeviceId, null).buildCommandData());
		assertArrayEquals(new byte[] {4, 0x01, 0x32, 0x03, (byte) 0xF7},
				UERedRockCommands.newCommand(Commands.SetAudioRouting, new byte[] {0x03, (byte) 0xF7}).buildCommandData());
		// A set command has return command 0, since only an ACK answers it, while a query names
		// the command of its reply frame.
		assertEquals(0, UERedRockCommands.newCommand(Commands.SetVolume, new byte[] {1}).getReturnCommand());
		assertEquals(0x0167, UERedRockCommands.newCommand(Commands.QueryDeviceStatus, null).getReturnCommand());
	}

	@Test
	public void hardwareInfoReadsBothSpeakers() {
		// Reply payload: one byte at offset 3, then the primary colour code, a pairing byte and
		// the secondary colour code. With 0xFF in the last two there is no second speaker, which
		// reads as NO_COLOR.
		UEHardwareInfo paired = new UEHardwareInfo(new byte[] {6, 0x01, 0x19, 1, 3, 1, 5});
		assertEquals(UEColour.ORANGE_WHITE.getCode(), paired.getPrimaryDeviceColour());
		assertEquals(UEColour.KORA_BLACK.getCode(), paired.getSecondaryDeviceColour());
		UEHardwareInfo alone = new UEHardwareInfo(new byte[] {6, 0x01, 0x19, 1, 0, (byte) 0xFF, (byte) 0xFF});
		assertEquals(UEColour.BLACK_RED.getCode(), alone.getPrimaryDeviceColour());
		assertEquals(UEColour.NO_COLOR.getCode(), alone.getSecondaryDeviceColour());
	}

	@Test
	public void chargingAndRoutingReplies() {
		// Offset 3 is the charge and offset 4 the charging flag, 1 for charging and 0 for not.
		UEChargingInfo info = new UEChargingInfo(new byte[] {4, 0x01, 0x1B, 95, 1});
		assertEquals(95, info.getCharge());
		assertTrue(info.isCharging());
		assertFalse(new UEChargingInfo(new byte[] {4, 0x01, 0x1B, 10, 0}).isCharging());
		// Routing is read from a two-byte payload, the routing code followed by 0xF7.
		assertEquals(UEAudioRouting.MasterRight, UEAudioRouting.getRouting(new byte[] {0x04, (byte) 0xF7}));
	}

	@Test
	public void unknownCodesGiveNull() {
		// Unknown codes give null rather than throwing, and 0x30 counts as neither a RedRock nor a
		// Kora colour.
		assertNull(UEAudioRouting.getRouting(new byte[] {0x7F, (byte) 0xF7}));
		assertNull(UEColour.getDeviceColour(0x30));
		assertFalse(UEColour.isThisRedRockColor(0x30) || UEColour.isThisKoraColor(0x30));
		assertTrue(UEColour.isThisKoraColor(UEColour.KORA_BLUE.getCode()));
		assertNull(UERedRockEQSetting.getEQSetting(0x40));
		assertNull(UESonificationProfile.getProfile(0x40));
		assertNull(UEDeviceStreamingStatus.getStatus(0x40));
	}

	@Test
	public void connectionStatusesMapByTheirValues() {
		// UEDeviceStatus maps by value but falls back to UNKNOWN instead of null, for -1 as well
		// as for 4.
		assertEquals(UEDeviceStatus.PLAYING, UEDeviceStatus.getStatus(0xA));
		assertEquals(UEDeviceStatus.CONNECTED, UEDeviceStatus.getStatus(2));
		assertEquals(UEDeviceStatus.UNKNOWN, UEDeviceStatus.getStatus(-1));
		assertEquals(UEDeviceStatus.UNKNOWN, UEDeviceStatus.getStatus(4));
	}
}
