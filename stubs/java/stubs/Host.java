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
import android.os.AsyncTask;
import android.os.Looper;

import com.garnelix.ue.comm.services.UEDeviceCommandService;
import com.garnelix.ue.ueminiboom.App;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public class Host implements AutoCloseable {

	public static final String SPEAKER_ADDRESS = "00:0D:44:12:34:56";

	private final Application mApp;
	private final Speaker mSpeaker;
	private final UEDeviceCommandService mService;
	private final Thread mServiceThread;
	private volatile boolean mClosed;
	private volatile boolean mA2dpConnected;
	/** The app's session thread when the app stopped the service; close() still waits for it. */
	private volatile Thread mStoppedSession;
	/** One proxy, as the OS has: whoever holds it sees later state changes. */
	private final BluetoothA2dp mA2dp = Shadow.newInstanceOf(BluetoothA2dp.class);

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
	 * Enables the adapter and gives it the A2DP proxy, which lists the speaker while A2DP is
	 * connected. closeProfileProxy deactivates a proxy, so each new device manager needs this.
	 */
	public void armBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(mA2dp).addDevice(adapter.getRemoteDevice(SPEAKER_ADDRESS),
				mA2dpConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, mA2dp);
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
			if (!mSpeaker.inRange) {
				socket.close(); // its connect fails
				return;
			}
			mSpeaker.attach(appOut.speakerSide(), shadow.getInputStreamFeeder(), socket.getInputStream());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does what the OS does with startService and stopService, off the main thread, as soon as the
	 * app asks, whatever the main thread is doing meanwhile.
	 */
	private void deliverServiceCalls() {
		// Unlike the OS, which runs service lifecycle calls on the main thread, these run on this
		// thread.
		ShadowApplication app = shadowOf(mApp);
		boolean destroyed = false;
		int startId = 0;
		while (!mClosed) {
			if (app.getNextStoppedService() != null) {
				mStoppedSession = mService.getSession();
				mService.onDestroy();
				destroyed = true;
			}
			Intent started = app.getNextStartedService();
			if (started != null) {
				if (destroyed) {
					// The OS would create a new service object after a stop; here the same one is
					// created again.
					mService.onCreate();
					destroyed = false;
				}
				mService.onStartCommand(started, 0, ++startId);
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

	/**
	 * Ends the link on both sides and waits for the app's session thread to end. A device manager
	 * that a background task made after the app's last screen stopped is released, as that stop
	 * would have done.
	 */
	@Override
	public void close() {
		awaitTasks();
		if (App.getInstance().getUEDeviceManager() != null) {
			App.getInstance().releaseUEDeviceManager();
		}
		mClosed = true;
		try {
			mServiceThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Thread session = mService.getSession() != null ? mService.getSession() : mStoppedSession;
		mService.onDestroy();
		if (mSpeaker != null) {
			mSpeaker.hangUp();
		}
		if (session != null) {
			session.interrupt(); // a read blocked on the quiet link ends at once
			try {
				session.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		LinkShadowBluetoothDevice.onSocketCreated = null;
	}

	/** Waits (up to 10 s) until the app's AsyncTasks have run. */
	public static void awaitTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			sleep(10);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
