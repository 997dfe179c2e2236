/*
 * Checks, under Robolectric, how the app reacts when the speaker's A2DP state or data link
 * changes: the guide's links, Home's connected look, session threads, logged analytics and the
 * device manager's life. Each test launches Home through StartApp on a Host built around a
 * Speaker, then drives A2DP broadcasts or speaker actions and advances the main looper with
 * host.idleFor or host.idleUntil before asserting. Home counts as connected when its "get one"
 * link is disabled. Every controller a test builds goes into built, so the @After can close them
 * all before closing the host.
 */
package com.garnelix.ue.ueminiboom;

import static android.bluetooth.BluetoothProfile.STATE_CONNECTED;
import static android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.Host.SPEAKER_ADDRESS;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.IUEDeviceDiscoveryListener;
import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.profiles.UEA2DPInterface;
import com.garnelix.ue.profiles.UEA2DPManager;
import com.garnelix.ue.ueminiboom.activities.GuideActivity;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ueboom.DownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.Host;
import stubs.LinkShadowBluetoothDevice;
import stubs.Speaker;
import stubs.StartApp;

/** The guide's links, A2DP and link changes, status pushes, analytics and the manager's lifetime. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
public class ConnectionChangesTest {

	/**
	 * The application singleton, read fresh before each test.
	 */
	private App app;
	/**
	 * Controllers in the order they were built; leave() closes each one so no screen outlives its
	 * test.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
	private Speaker speaker;
	private Host host;

	@Before
	public void pairSpeaker() {
		app = App.getInstance();
		// FlurryAgent.LOGGED keeps its entries across tests, so it is emptied here; the log
		// assertions then see only this test's events.
		FlurryAgent.LOGGED.clear();
		speaker = new Speaker();
		host = new Host(app, speaker);
	}

	@After
	public void leave() {
		// Screens are closed first and the host last, after every screen has gone.
		for (ActivityController<?> controller : built) {
			controller.close();
		}
		host.close();
	}

	/**
	 * While connected, the two orpheum links open Settings and the restreaming wizard, and a web
	 * link is handed to the OS as ACTION_VIEW. After an A2DP disconnect, the same orpheum links
	 * start nothing and show the disconnected alert instead.
	 */
	@Test
	public void guideLinksFollowTheConnection() {
		HomeActivity home = launch().get();
		home.findViewById(R.id.home_guide).performClick();
		GuideActivity guide = build(GuideActivity.class, next(GuideActivity.class)).get();
		WebView web = guide.findViewById(R.id.know_web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each next() call takes the started intent off the queue, so the following check sees
		// only the start that the next link causes.
		client.shouldOverrideUrlLoading(web, "orpheum://settings");
		next(SettingsActivity.class);
		client.shouldOverrideUrlLoading(web, "orpheum://boomboom");
		next(RestreamingWizardActivity.class);
		client.shouldOverrideUrlLoading(web, "https://example.com/boom");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/boom"), view.getData());
		guide.findViewById(R.id.home).performClick();
		next(HomeActivity.class);

		// The arguments are the address, the previous state and the new state.
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleUntil(() -> !connected(home), 5000);
		for (String link : Arrays.asList("orpheum://settings", "orpheum://boomboom")) {
			client.shouldOverrideUrlLoading(web, link);
			host.idleFor(100);
			// A null here proves the link started no screen while disconnected.
			assertNull(shadowOf(app).getNextStartedActivity());
			DialogFragment dialog = (DialogFragment) guide.getFragmentManager().findFragmentByTag("MessageDialogFragment");
			TextView message = dialog.getView().findViewById(android.R.id.message);
			assertEquals(guide.getString(R.string.home_disconnected_alert), message.getText().toString());
			// The dialog is dismissed so that the next round's lookup by tag finds the dialog
			// opened by that round's link.
			app.dismissMessageDialog();
			host.idleFor(100);
		}
	}

	/**
	 * A disconnect followed by a reconnect must end the old session thread, start a new one and
	 * bring Home back with the speaker's new colour. The first connection's new-device events must
	 * not be logged a second time.
	 */
	@Test
	public void a2dpDisconnectAndReconnectTurnHomeAndLogOnce() {
		HomeActivity home = launch().get();
		// Kept so the test can wait for this thread to die after the reconnect has started a new
		// session.
		Thread firstSession = host.service().getSession();
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleUntil(() -> host.service().getSession() == null && !connected(home), 5000);
		// The colour is changed before the reconnect, so Home showing PURPLE_YELLOW proves the
		// device was read again rather than reused.
		speaker.colour = UEColour.PURPLE_YELLOW.getCode();
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_DISCONNECTED, STATE_CONNECTED);
		host.idleUntil(() -> connected(home) && StartApp.colour(home) == UEColour.PURPLE_YELLOW.getCode(), 15000);
		host.idleUntil(() -> !firstSession.isAlive(), 5000); // the stopped session ends, reporting no loss
		host.idleFor(500);
		assertTrue(connected(home));
		assertNotNull(host.service().getSession());
		// The first connection of the address logs the new-device events once; the reconnect
		// logs only device_connect after the disconnect.
		String connect = "device_connect {device_address=" + SPEAKER_ADDRESS + "}";
		List<String> log = FlurryAgent.LOGGED;
		// For example, the log ends with firmware_version, then speaker_color for BLACK_RED,
		// device_disconnect and device_connect. The colour entry still names the first colour, so
		// the PURPLE_YELLOW reconnect logged no colour.
		assertEquals(Arrays.asList("firmware_version {version=1.2.30}",
				"speaker_color {color=" + app.getSpeakerColorName(UEColour.BLACK_RED.getCode()) + "}"),
				log.subList(log.size() - 4, log.size() - 2));
		assertEquals(Arrays.asList("device_disconnect", connect), log.subList(log.size() - 2, log.size()));
		assertEquals(connect, log.get(0));
	}

	/**
	 * After the disconnect, the speaker answers with a different device id. The manager must then
	 * hold no connected device, the session must end and Home must stay disconnected.
	 */
	@Test
	public void reconnectOfAnotherDeviceIdIsDropped() {
		HomeActivity home = launch().get();
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleUntil(() -> !connected(home), 5000);
		speaker.deviceId = "Thunder";
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_DISCONNECTED, STATE_CONNECTED);
		host.idleUntil(() -> app.getUEDeviceManager().getConnectedDevice() == null, 10000);
		host.idleUntil(() -> host.service().getSession() == null, 3000);
		// The pause gives any late callback time to turn Home connected again before the final
		// check.
		host.idleFor(500);
		assertFalse(connected(home));
	}

	/**
	 * A lost data link while Settings is on top must send the app back to Home, shown
	 * disconnected, with the RedRock device marked DISCONNECTED.
	 */
	@Test
	public void lostLinkTurnsHomeAndSettingsDisconnected() {
		ActivityController<HomeActivity> home = launch();
		home.get().findViewById(R.id.home_settings).performClick();
		Intent toSettings = next(SettingsActivity.class);
		// Home is paused before Settings is built and stopped after it, in the order the OS uses
		// when one screen replaces another.
		home.pause();
		build(SettingsActivity.class, toSettings);
		home.stop();
		host.idleFor(1500); // Settings listens for connection changes once its enter animation is over
		speaker.hangUp();
		// The app reacts to the hang-up by starting a screen; next() then asserts that the screen
		// is Home.
		host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 8000);
		HomeActivity back = build(HomeActivity.class, next(HomeActivity.class)).get();
		host.idleUntil(() -> !connected(back), 5000);
		assertEquals(UEDeviceStatus.DISCONNECTED, app.getRedRockDevice().getDeviceConnectionStatus());
	}

	/**
	 * A reconnect whose link never comes up must leave the device DISCONNECTED without stalling
	 * the main thread.
	 */
	@Test
	public void reconnectWhoseLinkFailsStaysDisconnectedAndKeepsTheScreenLive() {
		HomeActivity home = launch().get();
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleUntil(() -> host.service().getSession() == null && !connected(home), 5000);
		speaker.inRange = false;
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_DISCONNECTED, STATE_CONNECTED);
		// the app waits 3 s for the session that never comes, off the main thread
		long longest = 0;
		// The looper is advanced in 20 ms steps over 4.5 s, longer than the 3 s wait. If that wait
		// ran on the main thread, it would show up as one step lasting about 3000 ms, and the
		// bound of 1000 ms would fail.
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; ) {
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		assertTrue("main thread blocked for " + longest + " ms", longest < 1000);
		assertFalse(connected(home));
		// The manager still holds the device after the failed reconnect, and its status is
		// DISCONNECTED rather than the device being null.
		assertEquals(UEDeviceStatus.DISCONNECTED, app.getUEDeviceManager().getConnectedDevice().getDeviceConnectionStatus());
	}

	/**
	 * When Home is left while its entry is still running, it must stop listening, so a later
	 * disconnect leaves its "get one" link disabled.
	 */
	@Test
	public void homeLeftDuringItsEntryStopsListening() {
		ActivityController<HomeActivity> home = launch();
		home.pause().resume(); // back on Home, whose entry starts again
		home.pause();
		build(SettingsActivity.class, new Intent(app, SettingsActivity.class)); // and left at once
		home.stop();
		host.idleFor(3000); // Home's entry has ended
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleFor(1000);
		assertTrue("the stopped Home heard the disconnect", connected(home.get()));
	}

	/**
	 * A status push from the speaker must reach a listener added from outside the app exactly
	 * once. It must also replace the RedRock device object with one that carries the new streaming
	 * status.
	 */
	@Test
	public void statusPushReachesEveryListener() {
		launch();
		UERedRockDevice before = app.getRedRockDevice();
		// This list type lets the listener append from whichever thread delivers the callback
		// while the test thread reads the list.
		List<UEDeviceStreamingStatus> seen = new CopyOnWriteArrayList<UEDeviceStreamingStatus>();
		app.getUEDeviceManager().addDiscoveryListener(new IUEDeviceDiscoveryListener() {
			@Override
			public void connectionChanged(UEDevice device) {
			}

			@Override
			public void statusChanged(UEDevice device) {
				seen.add(device.getDeviceStreamingStatus());
			}
		});
		speaker.pushStatus(UEDeviceStreamingStatus.A2DP_STREAMING);
		host.idleUntil(() -> !seen.isEmpty(), 5000);
		// Exactly one entry: a second delivery of the same push would make this list longer.
		assertEquals(Arrays.asList(UEDeviceStreamingStatus.A2DP_STREAMING), seen);
		assertNotSame(before, app.getRedRockDevice());
		assertEquals(UEDeviceStreamingStatus.A2DP_STREAMING, app.getRedRockDevice().getDeviceStreamingStatus());
	}

	/**
	 * The A2DP manager reports each state change as "address previous state" until shutdown. After
	 * shutdown it releases the profile proxy and reports nothing more.
	 */
	@Test
	public void a2dpManagerReportsStatesUntilShutdown() {
		List<String> seen = new CopyOnWriteArrayList<String>();
		UEA2DPInterface a2dp = UEA2DPManager.getA2DPManager();
		// Each event is turned into one string, so the test can compare the whole sequence at
		// once.
		a2dp.setEventsListener((address, previous, state) -> seen.add(address + " " + previous + " " + state));
		a2dp.init(app);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SPEAKER_ADDRESS);
		host.idleUntil(() -> a2dp.isConnected(device), 2000); // once the OS has handed over the proxy
		assertTrue(a2dp.getConnectedSinks().contains(device));
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_CONNECTED, STATE_DISCONNECTED);
		host.idleFor(100);
		assertEquals(Arrays.asList(SPEAKER_ADDRESS + " STATE_CONNECTED STATE_DISCONNECTED"), seen);
		// After the disconnect, both isConnected and the list of connected sinks must drop the
		// device.
		assertFalse(a2dp.isConnected(device) || a2dp.getConnectedSinks().contains(device));
		a2dp.shutdown();
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).hasActiveProfileProxy(BluetoothProfile.A2DP));
		host.a2dpStateChanged(SPEAKER_ADDRESS, STATE_DISCONNECTED, STATE_CONNECTED);
		host.idleFor(100);
		// The reconnect after shutdown adds nothing, so the single entry from before remains.
		assertEquals(1, seen.size());
	}

	/**
	 * Stopping the last screen must clear the app's device manager and end the download thread.
	 * Coming back must build a new manager that finds the speaker again with its colour.
	 */
	@Test
	public void leavingReleasesTheManagerAndComingBackFindsTheSpeaker() {
		ActivityController<HomeActivity> home = launch();
		UEDeviceManager first = app.getUEDeviceManager();
		assertTrue(downloadManagerRunning());
		home.pause().stop();
		// The manager is gone right after stop(), before any idling.
		assertNull(app.getUEDeviceManager());
		host.idleUntil(() -> host.service().getSession() == null && !downloadManagerRunning(), 5000);
		host.armBluetooth();
		home.restart().resume();
		host.idleUntil(() -> connected(home.get()), 15000);
		assertNotNull(app.getUEDeviceManager());
		assertNotSame(first, app.getUEDeviceManager());
		assertEquals(UEColour.BLACK_RED.getCode(), StartApp.colour(home.get()));
	}

	/**
	 * Launches Home through StartApp and records its controller for closing in leave().
	 */
	private ActivityController<HomeActivity> launch() {
		ActivityController<HomeActivity> home = StartApp.launch(host);
		built.add(home);
		return home;
	}

	/**
	 * setup() runs the activity through create, start and resume. The controller is recorded so
	 * leave() closes it.
	 */
	private <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		built.add(controller);
		return controller;
	}

	/** The screen the app has just started, which must be the given one. */
	private Intent next(Class<? extends Activity> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The download manager runs on a thread named after DownloadManager.TAG, so its presence among
	 * all live threads tells whether it is running.
	 */
	private static boolean downloadManagerRunning() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> DownloadManager.TAG.equals(t.getName()));
	}

	/**
	 * Home disables the "get one" link while a speaker is connected, so a disabled link reads as
	 * connected.
	 */
	private static boolean connected(HomeActivity home) {
		return !home.findViewById(R.id.home_get_one_link).isEnabled();
	}
}
