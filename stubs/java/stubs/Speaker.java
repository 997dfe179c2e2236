// Stand-in for the speaker (a device): a plain-Java peer on the two streams of the
// RFCOMM link that answers the app's frames from its own state, using the codes and layouts of
// the app's devicedata classes.
package stubs;

import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo.AlarmGetCommand;
import com.garnelix.ue.ueminiboom.devicedata.UEAlarmInfo.AlarmSetCommand;
import com.garnelix.ue.ueminiboom.devicedata.UEAudioRouting;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands.Commands;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Frames are [len][cmdHi][cmdLo][payload...]. A set or action is answered by the ACK
 * {@code 05 00 00 cmdHi cmdLo 00}, a query by a frame of its return command, and an unknown
 * command by {@code 05 00 00 cmdHi cmdLo 01}. Every frame that the speaker sends with a non-zero
 * command waits for the app's ACK before the next one goes out.
 */
public class Speaker {

	// State; sets change it, queries read it, and a run or test may change it directly.
	public volatile String name = "Garden Speaker";
	public volatile int eq = UERedRockEQSetting.getCode(UERedRockEQSetting.STANDARD);
	public volatile int sonification = UESonificationProfile.getCode(UESonificationProfile.GUITAR);
	public volatile int volume = 8;
	public volatile int routing = UEAudioRouting.Double.getCode();
	public volatile int charge = 80;
	public volatile boolean charging = false;
	public volatile int colour = UEColour.BLACK_RED.getCode();
	public volatile int[] firmware = {1, 2, 30};
	public volatile int[] protocolVersion = {1, 0};
	public volatile String serial = "SN0123456789";
	public volatile String deviceId = "RedRock";
	/** -1: the speaker does not know the TWS save-pair flag commands. */
	public volatile int twsSavePairFlag = 0;
	public volatile int alarmState = 0;
	public volatile long alarmTime = 0;
	public volatile int alarmVolume = 10;
	public volatile int alarmRepeatDay = 0;
	public volatile UEDeviceStreamingStatus streamingStatus = UEDeviceStreamingStatus.A2DP_CONNECTED;
	/** A second speaker in range, and its colour code. */
	public volatile boolean secondNear = false;
	public volatile int secondColour = UEColour.BLACK_BLACK.getCode();
	public volatile boolean paired = false;
	/** How long discovery takes before the pairing result is pushed. */
	public volatile long pairingMillis = 300;

	/** false: the speaker is out of range, and a new link to it fails to connect. */
	public volatile boolean inRange = true;
	/** false: frames are read and dropped, nothing is answered. */
	public volatile boolean answering = true;
	/** true: ACKs carry one byte too many. */
	public volatile boolean longAcks = false;

	/** Sound codes from TriggerEvent and AVRCP operations, in order. */
	public final List<Integer> sounds = new CopyOnWriteArrayList<Integer>();
	public final List<Integer> avrcp = new CopyOnWriteArrayList<Integer>();

	private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();
	private final LinkedBlockingQueue<byte[]> mAcks = new LinkedBlockingQueue<byte[]>();
	private volatile Thread mWriter;
	private volatile boolean mHungUp;
	private OutputStream mToApp;
	private InputStream mAppSide;

	/**
	 * Joins the speaker to a new link. fromApp carries the app's frames, toApp the speaker's, and
	 * appSide is the app's end of toApp (used to send one frame per read).
	 */
	public synchronized void attach(final InputStream fromApp, OutputStream toApp, InputStream appSide) {
		hangUp();
		mHungUp = false;
		mEvents.clear();
		mAcks.clear();
		mToApp = toApp;
		mAppSide = appSide;
		Thread reader = new Thread("SpeakerReader") {
			@Override
			public void run() {
				try {
					while (true) {
						byte[] frame = readFrame(fromApp);
						if (frame == null) {
							return;
						}
						if (frame.length >= 3 && frame[1] == 0 && frame[2] == 0) {
							mAcks.add(frame);
						} else {
							mEvents.add(frame);
						}
					}
				} catch (IOException e) {
					// link closed by the app
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		mWriter = new Thread("Speaker") {
			@Override
			public void run() {
				serve();
			}
		};
		mWriter.setDaemon(true);
		mWriter.start();
	}

	/** Loses the link: the speaker's side of the link goes quiet and its thread ends. */
	public void hangUp() {
		Thread writer = mWriter;
		mHungUp = true;
		if (writer != null) {
			try {
				writer.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mWriter = null;
	}

	/** Pushes a streaming status (0x0167) as the speaker does when its state changes; TWS_CONNECTED and TWS_LINK_LOSS also set paired. */
	public void pushStatus(UEDeviceStreamingStatus status) {
		mEvents.add(status);
	}

	/** The second speaker goes out of range while paired. */
	public void loseSecondSpeaker() {
		mEvents.add(UEDeviceStreamingStatus.TWS_LINK_LOSS);
	}

	private void serve() {
		while (!mHungUp) {
			Object event;
			try {
				event = mEvents.poll(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return;
			}
			if (event instanceof UEDeviceStreamingStatus) {
				UEDeviceStreamingStatus status = (UEDeviceStreamingStatus) event;
				if (status == UEDeviceStreamingStatus.TWS_LINK_LOSS || status == UEDeviceStreamingStatus.TWS_CONNECTED) {
					paired = status == UEDeviceStreamingStatus.TWS_CONNECTED;
				}
				push(status);
			} else if (event instanceof byte[] && answering) {
				sleep(10); // lets the app's caller start waiting for the reply
				answer((byte[]) event);
			}
		}
	}

	private void answer(byte[] frame) {
		int command = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
		byte[] payload = new byte[frame.length - 3];
		System.arraycopy(frame, 3, payload, 0, payload.length);
		Commands known = null;
		for (Commands c : Commands.values()) {
			if (c.getCode() == command) {
				known = c;
			}
		}
		if (known == null || (twsSavePairFlag < 0
				&& (known == Commands.QueryTWSSavePairFlag || known == Commands.SetTWSSavePairFlag))) {
			send(new byte[] {5, 0, 0, frame[1], frame[2], 1});
			return;
		}
		byte[] reply = reply(known, payload);
		if (known.getReturnCommand() == 0) {
			send(longAcks ? new byte[] {6, 0, 0, frame[1], frame[2], 0, 0}
					: new byte[] {5, 0, 0, frame[1], frame[2], 0});
			after(known);
		} else {
			sendWithCommand(known.getReturnCommand(), reply);
		}
	}

	/** Applies a set or action and gives a query's reply payload. */
	private byte[] reply(Commands command, byte[] payload) {
		switch (command) {
			case QueryBluetoothName:
				return zeroTerminated(name);
			case SetBluetoothName:
				int end = 0;
				while (end < payload.length && payload[end] != 0) {
					end++;
				}
				name = new String(payload, 0, end, StandardCharsets.UTF_8);
				return null;
			case QueryFirmwareVersion:
				return new byte[] {(byte) firmware[0], (byte) firmware[1], (byte) firmware[2]};
			case QueryProtocolVersion:
				return new byte[] {(byte) protocolVersion[0], (byte) protocolVersion[1]};
			case QueryDeviceId:
				return zeroTerminated(deviceId);
			case QuerySerialNumber:
				return zeroTerminated(serial);
			case QueryHardwareId:
				return new byte[] {1, (byte) colour, (byte) (paired ? 1 : 0xFF),
						(byte) (paired ? secondColour : 0xFF)};
			case QueryChargingInfo:
				return new byte[] {(byte) charge, (byte) (charging ? 1 : 0)};
			case QueryEQSetting:
				return new byte[] {(byte) eq};
			case SetEQSetting:
				eq = payload[0];
				return null;
			case QuerySonfication:
				return new byte[] {(byte) sonification};
			case SetSonfication:
				sonification = payload[0];
				return null;
			case QueryVolume:
				return new byte[] {(byte) volume};
			case SetVolume:
				volume = payload[0];
				return null;
			case QueryAudioRouting:
				return new byte[] {(byte) routing, (byte) 0xF7};
			case SetAudioRouting:
				routing = payload[0];
				return null;
			case QueryTWSSavePairFlag:
				return new byte[] {(byte) twsSavePairFlag};
			case SetTWSSavePairFlag:
				twsSavePairFlag = payload[0];
				return null;
			case QueryDeviceStatus:
				return new byte[] {(byte) streamingStatus.getCode()};
			case TriggerEvent:
				sounds.add(((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF));
				return null;
			case SendAVRCPCommand:
				avrcp.add(payload[0] & 0xFF);
				return null;
			case SetAlarm:
				setAlarm(payload);
				return null;
			case QueryAlarm:
				int value = payload[0] == AlarmGetCommand.ALARM_STATE.getCode() ? alarmState
						: payload[0] == AlarmGetCommand.VOLUME.getCode() ? alarmVolume : alarmRepeatDay;
				return new byte[] {payload[0], (byte) value};
			default: // BeginDeviceDiscovery and StopRestreaming act after their ACK
				return null;
		}
	}

	private void setAlarm(byte[] payload) {
		if (payload[0] == AlarmSetCommand.SET_ALARM.getCode()) {
			alarmTime = ((payload[1] & 0xFFL) << 24) | ((payload[2] & 0xFF) << 16)
					| ((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF);
			alarmState = 1;
		} else if (payload[0] == AlarmSetCommand.CLEAR.getCode()) {
			alarmState = 0;
		} else if (payload[0] == AlarmSetCommand.SET_ALARM_VOLUME.getCode()) {
			alarmVolume = payload[1];
		} else if (payload[0] == AlarmSetCommand.SET_REPEAT_DAY.getCode()) {
			alarmRepeatDay = payload[1] & 0xFF;
		}
	}

	/** What a discovery or stop does on the speaker once it is acknowledged. */
	private void after(Commands command) {
		if (command == Commands.BeginDeviceDiscovery) {
			push(UEDeviceStreamingStatus.PAIRING_IN_DISCOVERY_MODE);
			long end = System.currentTimeMillis() + pairingMillis;
			while (System.currentTimeMillis() < end && !stopQueued()) {
				sleep(5);
			}
			if (stopQueued()) {
				return; // a stop ends the discovery; it is answered next
			}
			if (secondNear) {
				paired = true;
				push(UEDeviceStreamingStatus.TWS_CONNECTED);
			} else {
				push(UEDeviceStreamingStatus.TWS_PAIRING_FAILED);
				streamingStatus = UEDeviceStreamingStatus.A2DP_CONNECTED;
			}
		} else if (command == Commands.StopRestreaming) {
			paired = false;
			routing = UEAudioRouting.Double.getCode();
			push(UEDeviceStreamingStatus.TWS_STOPPED);
		}
	}

	private boolean stopQueued() {
		Object next = mEvents.peek();
		int code = Commands.StopRestreaming.getCode();
		return next instanceof byte[] && ((byte[]) next)[1] == (byte) (code >> 8) && ((byte[]) next)[2] == (byte) code;
	}

	private void push(UEDeviceStreamingStatus status) {
		streamingStatus = status;
		sendWithCommand(Commands.QueryDeviceStatus.getReturnCommand(),
				new byte[] {(byte) status.getCode()});
	}

	private void sendWithCommand(int command, byte[] payload) {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) (payload.length + 2);
		frame[1] = (byte) (command >> 8);
		frame[2] = (byte) command;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		mAcks.clear();
		send(frame);
		try {
			mAcks.poll(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Writes one frame once the app has taken the previous one, so each read gets one frame. */
	private void send(byte[] frame) {
		try {
			long end = System.currentTimeMillis() + 2000;
			while (mAppSide.available() > 0 && System.currentTimeMillis() < end) {
				sleep(2);
			}
			mToApp.write(frame);
			mToApp.flush();
		} catch (IOException e) {
			mHungUp = true;
		}
	}

	private static byte[] readFrame(InputStream in) throws IOException {
		int length = in.read();
		if (length < 0) {
			return null;
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(length);
		for (int i = 0; i < length; i++) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			frame.write(b);
		}
		return frame.toByteArray();
	}

	private static byte[] zeroTerminated(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		return result;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
