/*
 * Calls the RedRock device's commands directly, through the session that InitManagerTask opens to
 * the Speaker object. Each result is checked against the Speaker's fields or against the value
 * read back. Setup runs the task until it finishes and takes the device from App; teardown
 * releases the device manager before closing the host. The failure cases switch the speaker to
 * silent, to unknown-query or to wrong-length-ack behaviour and expect the matching exception.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;

import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.comm.services.UEDeviceCommandService;
import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.exceptions.UEWrongLengthAckException;
import com.garnelix.ue.ueminiboom.devicedata.UEAVRCP;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo.AlarmSetCommand;
import com.garnelix.ue.ueminiboom.devicedata.UEAudioRouting;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;
import com.garnelix.ue.ueminiboom.tasks.InitManagerTask;
import com.garnelix.ue.ueminiboom.tasks.SetDeviceEQSettingsTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Host;
import stubs.LinkShadowBluetoothDevice;
import stubs.Speaker;

/** Every speaker command through the real session, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
public class SpeakerCommandsTest {

	private Host host;
	private Speaker speaker;
	private UERedRockDevice device;

	@Before
	public void connect() {
		speaker = new Speaker();
		host = new Host(App.getInstance(), speaker);
		InitManagerTask task = new InitManagerTask();
		task.execute();
		// The device is only in place once the task finishes, so nothing may use it before this
		// wait.
		host.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000);
		device = App.getInstance().getRedRockDevice();
	}

	@After
	public void disconnect() {
		// The manager is released while the host is still open.
		App.getInstance().releaseUEDeviceManager();
		host.close();
	}

	@Test
	public void nameIsSetAndReadBackCutTo48Bytes() throws Exception {
		device.setBluetoothName("Kitchen");
		assertEquals("Kitchen", speaker.name);
		assertEquals("Kitchen", device.getBluetoothName());
		// The literal has 61 characters and is cut to 60. The name reads back as the first 48,
		// since plain ASCII takes one byte per character.
		String sixty = "0123456789012345678901234567890123456789012345678901234567890".substring(0, 60);
		device.setBluetoothName(sixty);
		assertEquals(sixty.substring(0, 48), device.getBluetoothName());
	}

	@Test
	public void soundAndRoutingSettings() throws Exception {
		device.setEQSetting(UERedRockEQSetting.VOCAL);
		assertEquals(UERedRockEQSetting.VOCAL, device.getEQSetting());
		device.setSonificationProfile(UESonificationProfile.NONE);
		assertEquals(UESonificationProfile.NONE, device.getSonificationProfile());
		device.setVolume(13);
		assertEquals(13, device.getVolume());
		device.setReStreamingMode(UEAudioRouting.Stereo);
		// Routing reads back as MasterRight after setting stereo restreaming and then the master
		// position, in that order.
		device.setMasterPosition(UEAudioRouting.MasterRight);
		assertEquals(UEAudioRouting.MasterRight, device.getAudioRouting());
		device.setTWSSavePairFlag(1);
		assertEquals(1, device.getTWSSavePairFlag());
	}

	@Test
	public void identityAndHardware() throws Exception {
		// Colour and charge are set on the speaker before the queries that read them.
		speaker.colour = UEColour.PURPLE_YELLOW.getCode();
		speaker.charge = 42;
		speaker.charging = true;
		assertEquals("1.2.30", device.getFirmwareVersion());
		assertEquals("1.0", device.getProtocolVersion());
		assertEquals("SN0123456789", device.getSerialNumber());
		assertEquals("RedRock", device.getDeviceID(UERedRockCommands.newCommand(UERedRockCommands.Commands.QueryDeviceId, null)));
		assertEquals(UEColour.PURPLE_YELLOW.getCode(), device.getHardwareInfo().getPrimaryDeviceColour());
		// Only the primary colour is set, so the secondary colour reads back as NO_COLOR.
		assertEquals(UEColour.NO_COLOR.getCode(), device.getHardwareInfo().getSecondaryDeviceColour());
		assertEquals(UEColour.PURPLE_YELLOW.getCode(), device.getDeviceColor());
		assertEquals(42, device.getChargingInfo().getCharge());
		assertTrue(device.getChargingInfo().isCharging());
	}

	@Test
	public void statusAndAlarm() throws Exception {
		speaker.streamingStatus = UEDeviceStreamingStatus.TWS_STREAMING;
		assertEquals(UEDeviceStreamingStatus.TWS_STREAMING, device.queryDeviceStatus());
		assertTrue(device.isAlarmSupported());
		// Time, volume and repeat day go to the speaker as three separate commands.
		device.setAlarm(AlarmSetCommand.SET_ALARM, 0x12345);
		device.setAlarm(AlarmSetCommand.SET_ALARM_VOLUME, 7);
		device.setAlarm(AlarmSetCommand.SET_REPEAT_DAY, 1);
		assertEquals(0x12345, speaker.alarmTime);
		UEAlarmInfo info = device.getAlarmInfo();
		assertEquals(1, info.getState());
		assertEquals(7, info.getVolume());
		assertEquals(0x7F, info.getRepeatDay());
		assertEquals(7, device.getAlarmVolume());
		// Clearing the alarm makes the reported state 0.
		device.setAlarm(AlarmSetCommand.CLEAR, 0);
		assertEquals(0, device.getAlarmStatus().getState());
	}

	@Test
	public void actionsReachTheSpeaker() throws Exception {
		device.sendAVRCPCommand(UEAVRCP.PLAY);
		device.emitAlertSound();
		assertEquals(Integer.valueOf(UEAVRCP.PLAY.getValue()), speaker.avrcp.get(0));
		assertEquals(Integer.valueOf(0x60C0), speaker.sounds.get(0));
		// A second speaker nearby lets discovery pair and reach TWS_CONNECTED; stopping
		// restreaming then gives TWS_STOPPED.
		speaker.secondNear = true;
		device.beginDeviceDiscoveryMode();
		host.idleUntil(() -> speaker.paired
				&& device.getDeviceStreamingStatus() == UEDeviceStreamingStatus.TWS_CONNECTED, 5000);
		device.stopRestreamingMode();
		host.idleUntil(() -> device.getDeviceStreamingStatus() == UEDeviceStreamingStatus.TWS_STOPPED, 5000);
	}

	@Test
	public void consoleFrameGetsTheReply() {
		byte[] reply = UEDeviceCommandService.writeToSession(new byte[] {0x01, 0x14});
		// The reply's first byte, 10, counts the ten bytes after it, and its text is the same id
		// that getDeviceID returns.
		assertArrayEquals(new byte[] {10, 0x01, 0x15, 'R', 'e', 'd', 'R', 'o', 'c', 'k', 0}, reply);
		// Once the service disconnects, the same frame gets null.
		host.service().disconnectFromDevice(false);
		assertNull(UEDeviceCommandService.writeToSession(new byte[] {0x01, 0x14}));
	}

	@Test
	public void silentSpeakerGivesNullResult() throws Exception {
		speaker.answering = false;
		try {
			// With no answer, the call must throw rather than return a value.
			device.getVolume();
			fail();
		} catch (UENullResultException expected) {
		}
	}

	@Test
	public void failedWriteWithNoOneToAskEndsTheTask() {
		speaker.answering = false;
		SetDeviceEQSettingsTask noListener = new SetDeviceEQSettingsTask(UERedRockEQSetting.VOCAL);
		// One task has no listener, and the other has a null screen with a handler that returns
		// true; both must reach FINISHED even though their writes fail.
		SetDeviceEQSettingsTask noScreen = new SetDeviceEQSettingsTask(UERedRockEQSetting.VOCAL, null, (task, e) -> true);
		noListener.execute();
		noScreen.execute();
		host.idleUntil(() -> noListener.getStatus() == AsyncTask.Status.FINISHED
				&& noScreen.getStatus() == AsyncTask.Status.FINISHED, 10000);
	}

	@Test
	public void unknownQueryIsUnrecognised() throws Exception {
		speaker.twsSavePairFlag = -1;
		// The flag's -1 is read back as it is, while a further query sent through getDeviceID must
		// throw.
		assertEquals(-1, device.getTWSSavePairFlag());
		try {
			device.getEQSetting(); // known query still works after the NACK
			device.getDeviceID(UERedRockCommands.newCommand(UERedRockCommands.Commands.QueryTWSSavePairFlag, null));
			fail();
		} catch (UEUnrecognisedCommandException expected) {
		}
	}

	@Test
	public void ackOfWrongLengthIsRejected() throws Exception {
		// With acks of the wrong length, even a plain volume write must throw.
		speaker.longAcks = true;
		try {
			device.setVolume(3);
			fail();
		} catch (UEWrongLengthAckException expected) {
		}
	}
}
