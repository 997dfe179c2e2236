/*
 * Tests how the app fetches device and firmware manifests from a local ContentServer, caches them
 * in UserPreferences and uses them offline or after a failed sync. It also tests how the cached
 * firmware data drives Home's star, the Settings firmware row, the guide's alarm link and the
 * wizard's device artwork. LazyApplication delays App.onCreate until serveContent has started the
 * server, and restart() plays a new process by emptying both managers and calling onCreate again.
 * The Host is built lazily through host(), and leave() tears down the screens and the host, so a
 * test can change the speaker and connect again.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.activities.GuideActivity;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.tasks.InitManagerTask;
import com.garnelix.ueboom.ContentManager;
import com.garnelix.ueboom.DeviceManifest;
import com.garnelix.ueboom.FirmwareManager;
import com.garnelix.ueboom.FirmwareManifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ContentServer;
import stubs.Host;
import stubs.LinkShadowBluetoothDevice;
import stubs.Speaker;
import stubs.StartApp;

/** Manifest sync and what it drives, against the content server and speaker stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
@LazyApplication(LazyLoad.ON) // App.onCreate syncs once the content server is up
public class ContentSyncTest {

	private static final String FIRMWARE_PAGE = "127.0.0.1:18765/resources/firmware/redrock.html";
	/**
	 * The speaker firmware that the manifest's latest RedRock entry, "1.3.0", counts as current.
	 */
	private static final int[] LATEST = {1, 3, 0};

	/**
	 * One speaker for the whole test, so changes to its fields carry across leave() and the next
	 * connect().
	 */
	private final Speaker speaker = new Speaker();
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private ContentServer content;
	private App app;
	private Host host;

	@Before
	public void serveContent() {
		content = new ContentServer();
		// Under LazyApplication, this first access creates the app, so its start-up sync runs
		// against the server that was just started.
		app = (App) RuntimeEnvironment.getApplication();
	}

	@After
	public void end() {
		// The finally block closes the server even if tearing down the screens throws, so the next
		// test can start its own server.
		try {
			leave();
		} finally {
			content.close();
		}
	}

	/**
	 * A sync stores both manifests and a current sync date. A restart with the server down answers
	 * from that cache. A restart with a changed manifest takes the new device data and still knows
	 * the firmware.
	 */
	@Test
	public void manifestsAreCachedAndUsedOffline() {
		UserPreferences prefs = UserPreferences.getInstance();
		host().idleUntil(() -> prefs.getManifest() != null && prefs.getFirmwareManifest() != null
				&& prefs.getLastManifestSyncDate() != null, 5000);
		// The stored sync date must be within the last minute.
		assertTrue(new Date().getTime() - prefs.getLastManifestSyncDate().getTime() < 60000);

		content.close();
		restart();
		assertEquals("Kora", ContentManager.getInstance(app).getDeviceInfo("30").deviceType);
		assertEquals("1.3.0", FirmwareManager.getInstance(app).getLatestFirmwareInfo("RedRock", "1.0.0").latestFirmware);

		content.start();
		content.serve(ContentServer.MANIFEST, "<appProperties version=\"2\"><deviceList><device hexCode=\"30\""
				+ " type=\"Kora\" displayName=\"New\" version=\"2\"/></deviceList><firmwareList/></appProperties>");
		restart();
		host.idleUntil(() -> "New".equals(ContentManager.getInstance(app).getDeviceInfo("30").displayName), 5000);
		host.idleFor(500);
		// restart() emptied FirmwareManager, so a non-null answer shows the firmware data was
		// filled again after the new device manifest arrived.
		assertNotNull("fresh sync date: firmware manifest not fetched",
				FirmwareManager.getInstance(app).getLatestFirmwareInfo("RedRock", "1.0.0"));
	}

	/**
	 * A truncated manifest, and later a closed server, each fail the sync. The cached data and the
	 * old sync date must both survive.
	 */
	@Test
	public void unreadableOrUnreachableManifestFailsTheSyncAndKeepsTheOldOne() {
		UserPreferences prefs = UserPreferences.getInstance();
		host().idleUntil(() -> prefs.getManifest() != null && prefs.getLastManifestSyncDate() != null, 5000);
		Date yesterday = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
		// The sync date is moved two days back so that the following restarts try a new sync.
		prefs.setLastManifestSyncUpdate(yesterday);
		content.serve(ContentServer.MANIFEST, "<appProperties version=\"3\"><deviceList>");
		restart();
		// syncFailures counts every failure logged since the test began, so the second stage waits
		// for 4 rather than 2.
		host.idleUntil(() -> syncFailures() == 2, 5000); // device and firmware manifest
		content.close();
		restart();
		host.idleUntil(() -> syncFailures() == 4, 5000); // the download fails
		assertEquals("Kora", ContentManager.getInstance(app).getDeviceInfo("30").deviceType);
		assertEquals("1.3.0", FirmwareManager.getInstance(app).getLatestFirmwareInfo("RedRock", "1.0.0").latestFirmware);
		assertEquals(yesterday, prefs.getLastManifestSyncDate());
		assertEquals("Kora", prefs.getManifest().getDeviceInfo("30").deviceType);
	}

	/**
	 * Home shows the star with the speaker's default firmware, and hides it when the speaker
	 * reports LATEST.
	 */
	@Test
	public void homeStarShowsForOlderFirmwareOnly() {
		HomeActivity home = launchHome();
		host.idleUntil(() -> home.findViewById(R.id.home_star).getAlpha() == 1f, 10000);

		leave();
		speaker.firmware = LATEST;
		HomeActivity again = launchHome();
		// The settings button taking btn_settings_selector is the sign Home has finished its
		// styling; a further 500 ms then passes before the star is checked.
		host.idleUntil(() -> shadowOf(again.findViewById(R.id.home_settings).getBackground())
				.getCreatedFromResId() == R.drawable.btn_settings_selector, 10000);
		host.idleFor(500);
		assertEquals(0f, again.findViewById(R.id.home_star).getAlpha(), 0f);
	}

	/**
	 * With LATEST, the firmware row says "(up to date)", even after the list is bound again. With
	 * older firmware, it shows the star and hides the label, and a tap opens a dialog whose link
	 * leads to the firmware page with ?from=FirmwareUpdate.
	 */
	@Test
	public void settingsFirmwareRowSaysUpToDateOrOffersTheUpdate() {
		speaker.firmware = LATEST;
		connect();
		SettingsActivity upToDate = open(SettingsActivity.class);
		TextView label = firmwareRow(upToDate).findViewById(R.id.pref_up_to_date);
		assertEquals(View.VISIBLE, label.getVisibility());
		speaker.name = "Kitchen"; // the 10-second refresh shows it and binds the list again
		host.idleUntil(() -> shows(upToDate.findViewById(android.R.id.list), "Kitchen"), 15000);
		host.idleFor(200);
		// The row is looked up again because binding the list anew can replace the row views.
		assertEquals("(up to date)", ((TextView) firmwareRow(upToDate).findViewById(R.id.pref_up_to_date)).getText().toString());

		leave();
		speaker.firmware = new int[] {1, 2, 30};
		connect();
		SettingsActivity settings = open(SettingsActivity.class);
		View row = firmwareRow(settings);
		assertEquals(View.VISIBLE, row.findViewById(R.id.preference_star).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.pref_up_to_date).getVisibility());
		ListView list = settings.findViewById(android.R.id.list);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Spanned link = (Spanned) dialogText(settings);
		assertEquals("http://" + FIRMWARE_PAGE + "?from=FirmwareUpdate",
				link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
	}

	/**
	 * With the default firmware, the alarm link's dialog names the firmware page. With LATEST,
	 * which the manifest lacks, it names the support link.
	 */
	@Test
	public void guideAlarmLinkGivesTheFirmwarePageOrTheSupportLink() {
		connect();
		assertEquals(app.getString(R.string.unsupported_feature_dialog, FIRMWARE_PAGE), tapAlarmLink());

		leave();
		speaker.firmware = LATEST; // the manifest has no entry for this firmware
		connect();
		assertEquals(app.getString(R.string.unsupported_feature_dialog, app.getString(R.string.support_link)),
				tapAlarmLink());
	}

	/**
	 * A second speaker whose colour appears only in the served manifest must show in the wizard's
	 * Kora slot with artwork fetched from the server, here a bitmap 12 wide.
	 */
	@Test
	public void wizardTakesAnUnknownColourTypeAndArtworkFromTheContentServer() {
		speaker.secondNear = true;
		speaker.secondColour = 0x30; // listed as a Kora
		connect();
		RestreamingWizardActivity wizard = open(RestreamingWizardActivity.class);
		View start = wizard.findViewById(R.id.wizard_start_button);
		host.idleUntil(start::isEnabled, 5000);
		host.idleFor(300); // the status receiver is registered after the enter animation
		start.performClick();
		View kora = wizard.getSupportFragmentManager().findFragmentById(R.id.setup_right_kora_device).getView();
		host.idleUntil(() -> kora.getVisibility() == View.VISIBLE && artworkWidth(kora) == 12, 10000);
	}

	/**
	 * Artwork that could not be fetched while the server was down shows the placeholder. After
	 * leaving and coming back with the server up, the wizard fetches the artwork, a bitmap 10
	 * wide.
	 */
	@Test
	public void artworkMissedBeforeLeavingIsFetchedOnReturn() {
		UserPreferences prefs = UserPreferences.getInstance();
		speaker.paired = true;
		speaker.secondColour = 0x31; // listed as a Bowery: shown as an unknown device
		speaker.streamingStatus = UEDeviceStreamingStatus.TWS_CONNECTED;
		// Waiting for the firmware manifest makes sure the start-up sync has finished before the
		// server is closed.
		host().idleUntil(() -> prefs.getFirmwareManifest() != null, 5000);
		content.close();
		connect();
		View unknown = unknownDevice(open(RestreamingWizardActivity.class));
		host.idleFor(1000);
		assertEquals(R.drawable.speaker_placeholder, shadowOf(front(unknown)).getCreatedFromResId());

		leave(); // the last screen releases the device manager, which shuts the download manager down
		content.start();
		connect();
		View again = unknownDevice(open(RestreamingWizardActivity.class));
		host.idleUntil(() -> artworkWidth(again) == 10, 10000);
	}

	/**
	 * The host is built on first use, so a test can set speaker fields first. leave() clears it,
	 * so the next call builds a fresh one.
	 */
	private Host host() {
		if (host == null) {
			host = new Host(app, speaker);
		}
		return host;
	}

	/** A new process: empty managers, then the app's start. */
	private void restart() {
		ContentManager.getInstance(app).setManifest(new DeviceManifest());
		FirmwareManager.getInstance(app).setManifest(new FirmwareManifest());
		app.onCreate();
	}

	/**
	 * Counts log entries under the tag "Tag" whose message marks a failed manifest sync.
	 */
	private long syncFailures() {
		return ShadowLog.getLogsForTag("Tag").stream()
				.filter(log -> log.msg.equals("Manifest synchronization failed")).count();
	}

	/** The device manager finds and connects the speaker, as InitManagerTask does for a screen. */
	private void connect() {
		host();
		InitManagerTask task = new InitManagerTask();
		task.execute();
		host.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000);
	}

	private HomeActivity launchHome() {
		ActivityController<HomeActivity> home = StartApp.launch(host());
		screens.add(home);
		return home.get();
	}

	/**
	 * Builds the screen with its default intent and records it so leave() can end it.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		screens.add(controller);
		return controller.get();
	}

	/**
	 * Ends the screens as the app ends on stop (the last one releases the device manager), then
	 * the link, so that a later connect starts afresh.
	 */
	private void leave() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		if (host != null) {
			host.close();
			host = null;
		}
	}

	/**
	 * Opens the guide, feeds its web client the alarm link and returns the message dialog's text
	 * as a plain String.
	 */
	private CharSequence tapAlarmLink() {
		GuideActivity guide = open(GuideActivity.class);
		WebView web = guide.findViewById(R.id.know_web_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "orpheum://alarm");
		return dialogText(guide).toString();
	}

	/**
	 * The 100 ms idle lets the dialog fragment be added before it is looked up by its tag.
	 */
	private CharSequence dialogText(Activity activity) {
		host.idleFor(100);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MessageDialogFragment");
		return ((TextView) dialog.getView().findViewById(android.R.id.message)).getText();
	}

	/**
	 * The one-element array lets the polling lambda hand back the row it found. The list is
	 * scanned for a child holding pref_up_to_date, and if several match, the last one wins. A null
	 * list is skipped until Settings has built it.
	 */
	private View firmwareRow(SettingsActivity settings) {
		View[] row = new View[1];
		host.idleUntil(() -> {
			ListView list = settings.findViewById(android.R.id.list);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				if (list.getChildAt(i).findViewById(R.id.pref_up_to_date) != null) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		}, 10000);
		return row[0];
	}

	/**
	 * Searches the view tree depth-first for a TextView whose text equals the given string
	 * exactly. A view that is neither a TextView nor a ViewGroup returns false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits for the wizard's unknown-device fragment to become visible, then returns its view.
	 */
	private View unknownDevice(RestreamingWizardActivity wizard) {
		View view = wizard.getSupportFragmentManager().findFragmentById(R.id.setup_right_unknown_device).getView();
		host.idleUntil(() -> view.getVisibility() == View.VISIBLE, 10000);
		return view;
	}

	/** The device picture a device view shows, inside its fill clip. */
	private static Drawable front(View device) {
		// uedevice_front holds a ClipDrawable, and the artwork is the drawable it wraps.
		return ((ClipDrawable) ((ImageView) device.findViewById(R.id.uedevice_front)).getDrawable()).getDrawable();
	}

	/**
	 * Returns -1 when the artwork is not a bitmap, so a wait on a given width keeps polling.
	 */
	private static int artworkWidth(View device) {
		Drawable front = front(device);
		return front instanceof BitmapDrawable ? ((BitmapDrawable) front).getBitmap().getWidth() : -1;
	}
}
