// Stand-in for the host's part of Android that Robolectric leaves out: the Bluetooth adapter and
// its A2DP proxy, the RFCOMM socket joined to the speaker stand-in, and the start, bind and stop
// of UEDeviceCommandService. Tests need @Config(shadows = LinkShadowBluetoothDevice.class).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garnelix.ue.comm.services.UEDeviceCommandService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Host implements AutoCloseable {

	public static final String SPEAKER_ADDRESS = "00:0D:44:12:34:56";

	private final Application mApp;
	private final Speaker mSpeaker;
	private final UEDeviceCommandService mService;
	private final Thread mServiceThread;
	private volatile boolean mClosed;
	private volatile boolean mA2dpConnected;
	/** The app's latest session thread, kept after the service drops it (its read may still block). */
	private volatile Thread mSession;

	/**
	 * Runs on the main (test) thread before the app looks for its speaker. A null speaker means
	 * that none is paired.
	 */
	public Host(Application app, Speaker speaker) {
		mApp = app;
		mSpeaker = speaker;
		mA2dpConnected = speaker != null;
		armBluetooth();
		LinkShadowBluetoothDevice.onSocketCreated = this;
		mService = Robolectric.buildService(UEDeviceCommandService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, UEDeviceCommandService.class),
				mService.onBind(new Intent(app, UEDeviceCommandService.class)));
		mServiceThread = new Thread("HostServices") {
			@Override
			public void run() {
				deliverServiceCalls();
			}
		};
		mServiceThread.setDaemon(true);
		mServiceThread.start();
	}

	public Speaker speaker() {
		return mSpeaker;
	}

	public UEDeviceCommandService service() {
		return mService;
	}

	/**
	 * Enables the adapter and gives it an A2DP proxy that lists the speaker while A2DP is
	 * connected. closeProfileProxy deactivates a proxy, so each new device manager needs this.
	 */
	public void armBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		if (mA2dpConnected) {
			shadowOf(a2dp).addDevice(adapter.getRemoteDevice(SPEAKER_ADDRESS), BluetoothProfile.STATE_CONNECTED);
		}
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
	}

	/** Sends the OS broadcast of an A2DP state change of the given device. */
	public void a2dpStateChanged(String address, int previousState, int state) {
		if (SPEAKER_ADDRESS.equals(address)) {
			mA2dpConnected = state == BluetoothProfile.STATE_CONNECTED;
			armBluetooth();
		}
		Intent intent = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previousState);
		intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		mApp.sendBroadcast(intent);
	}

	/** Joins the speaker to the socket that the service has just created. */
	void socketCreated(BluetoothSocket socket) {
		if (mSpeaker == null) {
			return;
		}
		ShadowBluetoothSocket shadow = shadowOf(socket);
		QueueOutputStream appOut = new QueueOutputStream();
		shadow.setOutputStream(appOut);
		try {
			mSpeaker.attach(appOut.speakerSide(), shadow.getInputStreamFeeder(), socket.getInputStream());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does what the OS does with startService and stopService, off the main thread, as soon as the
	 * app asks: the main thread may be blocked waiting for the session meanwhile.
	 */
	private void deliverServiceCalls() {
		ShadowApplication app = shadowOf(mApp);
		boolean destroyed = false;
		int startId = 0;
		while (!mClosed) {
			if (app.getNextStoppedService() != null) {
				mService.onDestroy();
				destroyed = true;
			}
			Intent started = app.getNextStartedService();
			if (started != null) {
				if (destroyed) {
					mService.onCreate();
					destroyed = false;
				}
				mService.onStartCommand(started, 0, ++startId);
			}
			Thread session = mService.getSession();
			if (session != null) {
				mSession = session;
			}
			sleep(5);
		}
	}

	/** Runs the main looper, real time and its clock, until the condition holds. */
	public void idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached within " + timeoutMillis + " ms");
			}
			sleep(5);
		}
	}

	/** Runs the main looper for the given real time. */
	public void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(5);
		}
	}

	/** Ends the link on both sides and waits for the app's session thread to end. */
	@Override
	public void close() {
		mClosed = true;
		try {
			mServiceThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Thread session = mSession;
		mService.onDestroy();
		if (mSpeaker != null) {
			mSpeaker.hangUp();
		}
		if (session != null) {
			session.interrupt(); // a closed piped stream does not wake a blocked read
			try {
				session.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		LinkShadowBluetoothDevice.onSocketCreated = null;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
