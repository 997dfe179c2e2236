/*
 * Tests the Double Up wizard reached from Home's button: starting and cancelling pairing, routing
 * choices, link loss, mixed speaker types, reopening and the tip dialog. Each test launches Home
 * with a Speaker whose second speaker is ORANGE. openWizard taps Double Up and follows the started
 * intent, and the helpers then read views, fragments and the footer ViewFlipper from that wizard.
 * The footer's displayed child is compared with the FLIPPPER_* constants to tell the wizard's
 * stage. Taps and screen changes idle the main looper for fixed times, so the speaker's replies
 * are delivered before each assertion.
 */
package com.garnelix.ue.ueminiboom;

import static com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity.FLIPPPER_CONNECTION;
import static com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity.FLIPPPER_MIXED;
import static com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity.FLIPPPER_START;
import static com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity.FLIPPPER_STEREO_DOUBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.activities.RestreamingWizardActivity;
import com.garnelix.ue.ueminiboom.devicedata.UEAudioRouting;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.fragments.UEDeviceFragment;
import com.garnelix.ueboom.ContentManager;
import com.garnelix.ueboom.DeviceManifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;
import stubs.LinkShadowBluetoothDevice;
import stubs.Speaker;
import stubs.StartApp;

/** The Double Up wizard opened from Home, driven by taps and the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
public class DoubleUpWizardTest {

	/**
	 * The second speaker's colour, expected back on the wizard's right device once paired.
	 */
	private static final int ORANGE = UEColour.ORANGE_WHITE.getCode();

	private final List<ActivityController<?>> built = new ArrayList<>();
	private Speaker speaker;
	private Host host;
	/**
	 * The wizard last opened; view, shown, footer, device and x all read from it, so openWizard
	 * must run before them.
	 */
	private RestreamingWizardActivity wizard;

	@Before
	public void launch() {
		speaker = new Speaker();
		speaker.secondColour = ORANGE;
		host = new Host(App.getInstance(), speaker);
		built.add(StartApp.launch(host));
	}

	@After
	public void end() {
		// Only the last screen is still resumed, since next() stopped the earlier ones; it is
		// paused and stopped before every screen is destroyed.
		built.get(built.size() - 1).pause().stop();
		for (ActivityController<?> controller : built) {
			controller.destroy();
		}
		host.close();
	}

	@Test
	public void opensAtTheStartWithOneSpeaker() {
		openWizard();
		assertEquals(FLIPPPER_START, footer());
		assertTrue(view(R.id.wizard_start_button).isEnabled());
		assertTrue(shown(R.id.setup_hint_image));
	}

	/**
	 * Start shows the connecting stage with its spinner and Cancel. After the 1000 ms pairing, the
	 * wizard reaches the stereo/double stage with Double selected. The speaker's routing, set to
	 * Stereo beforehand, ends as Double.
	 */
	@Test
	public void startConnectsAndPairsInDouble() {
		speaker.routing = UEAudioRouting.Stereo.getCode();
		speaker.secondNear = true;
		speaker.pairingMillis = 1000;
		openWizard();
		tap(R.id.wizard_start_button);
		host.idleUntil(() -> footer() == FLIPPPER_CONNECTION, 3000);
		assertTrue(shown(R.id.setup_spinner) && shown(R.id.cancel));
		host.idleUntil(() -> footer() == FLIPPPER_STEREO_DOUBLE, 5000);
		assertEquals(ORANGE, device(R.id.setup_right_device).getDeviceColor());
		assertTrue(view(R.id.setup_double_button).isSelected());
		assertEquals("left_top=L + R right_bottom=L + R", labels());
		assertEquals(UEAudioRouting.Double.getCode(), speaker.routing);
	}

	/**
	 * Stereo sets MasterLeft, Swap sets MasterRight and moves the left device to the right of the
	 * right one, and Double sets Double and moves them back. Each change is logged after the two
	 * restreaming events.
	 */
	@Test
	public void stereoSwapAndDoubleRouteTheSpeakerAndAreLogged() {
		FlurryAgent.LOGGED.clear();
		pair();
		tap(R.id.setup_stereo_button);
		assertEquals(UEAudioRouting.MasterLeft.getCode(), speaker.routing);
		assertEquals("left_top=L right_bottom=R", labels());
		tap(R.id.setup_swap_button);
		assertEquals(UEAudioRouting.MasterRight.getCode(), speaker.routing);
		assertTrue(x(R.id.setup_left_device) > x(R.id.setup_right_device));
		assertEquals("left_bottom=L right_top=R", labels());
		tap(R.id.setup_double_button);
		assertEquals(UEAudioRouting.Double.getCode(), speaker.routing);
		assertTrue(x(R.id.setup_left_device) < x(R.id.setup_right_device));
		assertTrue(view(R.id.setup_double_button).isSelected());
		assertEquals(Arrays.asList("initiate_restream",
				"successfully_established_restreaming {color=Black and red, secondary_color=Orange and white}",
				"routing_change {setting=MasterLeft}", "routing_change {setting=MasterRight}",
				"routing_change {setting=Double}"), FlurryAgent.LOGGED);
	}

	/**
	 * A second speaker with KORA_BLUE shows in the Kora slot at the mixed stage. After it is lost
	 * and returns with colour 0x30, the wizard shows the unknown-device slot while the manifest
	 * loaded here lists 30 as a Roll.
	 */
	@Test
	public void mixedPairsShowTheKoraOrTheUnknownDevice() throws Exception {
		ContentManager.getInstance(App.getInstance()).setManifest(DeviceManifest.readFromXML("<appProperties version=\"1\">"
				+ "<deviceList><device hexCode=\"30\" type=\"Roll\" displayName=\"UE ROLL\" version=\"1\"/></deviceList></appProperties>"));
		speaker.secondColour = UEColour.KORA_BLUE.getCode();
		pair();
		assertEquals(FLIPPPER_MIXED, footer());
		assertTrue(shown(R.id.setup_right_kora_device) && !shown(R.id.setup_right_device));
		assertEquals(UEColour.KORA_BLUE.getCode(), device(R.id.setup_right_kora_device).getDeviceColor());
		speaker.secondColour = 0x30;
		// The colour is changed before the loss, so the speaker that returns reports the new
		// value.
		speaker.loseSecondSpeaker();
		host.idleUntil(() -> !shown(R.id.setup_right_topmost_boom_label), 3000); // LINK_LOST
		UEDeviceFragment kora = device(R.id.setup_right_kora_device);
		// During link loss, the Kora slot shows no colour and the link-loss back image.
		assertEquals(UEColour.NO_COLOR.getCode(), kora.getDeviceColor());
		assertEquals(R.drawable.kora_linkloss,
				shadowOf(((ImageView) kora.getView().findViewById(R.id.uedevice_back)).getDrawable()).getCreatedFromResId());
		speaker.pushStatus(UEDeviceStreamingStatus.TWS_CONNECTED);
		host.idleUntil(() -> shown(R.id.setup_right_unknown_device), 5000);
		assertEquals(FLIPPPER_MIXED, footer());
		assertEquals(0x30, device(R.id.setup_right_unknown_device).getDeviceColor());
		assertFalse(shown(R.id.setup_right_kora_device) || shown(R.id.setup_right_device));
	}

	/**
	 * Losing the second speaker shows the out-of-range toast and keeps the pair stage, with only
	 * the left label and no colour on the right. A TWS_CONNECTED push brings back both labels and
	 * the orange colour.
	 */
	@Test
	public void linkLossShowsOutOfRangeUntilTheSecondSpeakerIsBack() {
		pair();
		speaker.loseSecondSpeaker();
		host.idleUntil(() -> wizard.getString(R.string.speaker_out_of_range).equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals(FLIPPPER_STEREO_DOUBLE, footer());
		assertEquals("left_top=L + R", labels());
		assertEquals(UEColour.NO_COLOR.getCode(), device(R.id.setup_right_device).getDeviceColor());
		speaker.pushStatus(UEDeviceStreamingStatus.TWS_CONNECTED);
		host.idleUntil(() -> labels().equals("left_top=L + R right_bottom=L + R"), 5000);
		assertEquals(ORANGE, device(R.id.setup_right_device).getDeviceColor());
	}

	/**
	 * With no second speaker near, Start ends in the not-found toast and returns to the start
	 * stage with Start enabled.
	 */
	@Test
	public void pairingFailsWithNoSecondSpeakerNear() {
		speaker.secondNear = false;
		openWizard();
		tap(R.id.wizard_start_button);
		host.idleUntil(() -> wizard.getString(R.string.second_speaker_not_found).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(FLIPPPER_START, footer());
		assertTrue(view(R.id.wizard_start_button).isEnabled() && shown(R.id.setup_hint_image));
	}

	@Test
	public void cancelAndDisconnectStopRestreaming() {
		speaker.secondNear = true;
		// 5000 ms of pairing leaves the wizard in the connecting stage long enough for Cancel to
		// be tapped.
		speaker.pairingMillis = 5000;
		openWizard();
		tap(R.id.wizard_start_button);
		host.idleUntil(() -> footer() == FLIPPPER_CONNECTION, 3000);
		tap(R.id.cancel);
		host.idleUntil(() -> speaker.streamingStatus == UEDeviceStreamingStatus.TWS_STOPPED, 3000);
		assertEquals(FLIPPPER_START, footer());
		assertTrue(view(R.id.wizard_start_button).isEnabled());
		// A shorter pairing lets the second Start reach the pair stage within the 5 s wait.
		speaker.pairingMillis = 300;
		tap(R.id.wizard_start_button);
		host.idleUntil(() -> footer() == FLIPPPER_STEREO_DOUBLE, 5000);
		tap(R.id.disconnect);
		host.idleUntil(() -> speaker.streamingStatus == UEDeviceStreamingStatus.TWS_STOPPED, 3000);
		// Disconnect must unpair the speaker and start Home.
		assertFalse(speaker.paired);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With the speaker already paired, the wizard opens straight at the pair stage. A routing
	 * change made on the speaker while the wizard is open shows as Stereo with the devices swapped
	 * once the wizard is reopened.
	 */
	@Test
	public void reopeningShowsTheCurrentPairAtOnce() {
		speaker.paired = true;
		speaker.streamingStatus = UEDeviceStreamingStatus.TWS_STREAMING;
		openWizard();
		assertEquals(FLIPPPER_STEREO_DOUBLE, footer());
		assertTrue(view(R.id.setup_double_button).isSelected());
		assertEquals(ORANGE, device(R.id.setup_right_device).getDeviceColor());
		speaker.routing = UEAudioRouting.MasterRight.getCode();
		tap(R.id.home);
		next(HomeActivity.class);
		openWizard();
		assertTrue(view(R.id.setup_stereo_button).isSelected());
		assertEquals("left_bottom=L right_top=R", labels());
		assertTrue(x(R.id.setup_left_device) > x(R.id.setup_right_device));
	}

	@Test
	public void hintOpensTheTipAndItsButtonClosesIt() {
		openWizard();
		tap(R.id.setup_hint_image);
		DialogFragment tip = (DialogFragment) wizard.getFragmentManager().findFragmentByTag("RestreamingTipFragment");
		assertTrue(tip.getDialog().isShowing());
		tip.getDialog().findViewById(android.R.id.button1).performClick();
		host.idleFor(100);
		assertTrue(wizard.getFragmentManager().findFragmentByTag("RestreamingTipFragment") == null);
	}

	/** Taps Double Up on the Home on top and opens the wizard it starts. */
	private void openWizard() {
		// Always taps on the top screen, which must be Home at that moment.
		home().findViewById(R.id.home_double_up).performClick();
		wizard = next(RestreamingWizardActivity.class);
	}

	private Activity home() {
		return built.get(built.size() - 1).get();
	}

	/** Opens the wizard with a second speaker near and taps Start until the pair shows. */
	private void pair() {
		speaker.secondNear = true;
		openWizard();
		tap(R.id.wizard_start_button);
		host.idleUntil(() -> footer() == FLIPPPER_STEREO_DOUBLE || footer() == FLIPPPER_MIXED, 5000);
	}

	/** Starts the screen the app asked for as the OS does: the old one pauses, the new one shows, the old one stops. */
	private <T extends Activity> T next(Class<T> screen) {
		// The new controller is recorded so end() destroys it and home() sees it. The 800 ms idle
		// lets the new screen settle before it is used.
		ActivityController<T> controller = StartApp.follow(built.get(built.size() - 1), screen);
		built.add(controller);
		host.idleFor(800);
		return controller.get();
	}

	private void tap(int id) {
		// Each tap is followed by 700 ms of idling, so the speaker's reply and the screen's update
		// land before the next check.
		view(id).performClick();
		host.idleFor(700);
	}

	private View view(int id) {
		return wizard.findViewById(id);
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private int footer() {
		// The index of the footer child on show, which matches one of the FLIPPPER_* stages.
		return ((ViewFlipper) view(R.id.setup_view_switcher)).getDisplayedChild();
	}

	private UEDeviceFragment device(int id) {
		return (UEDeviceFragment) wizard.getSupportFragmentManager().findFragmentById(id);
	}

	private float x(int id) {
		return device(id).getView().getX();
	}

	/** The speaker labels on show, e.g. "left_top=L right_bottom=R". */
	private String labels() {
		// Entry names are cut to their middle: "setup_left_top_boom_label" drops its first 6
		// characters, "setup_", and its last 11, "_boom_label", giving "left_top". The fixed order
		// of the ids keeps the string stable, and trim() drops the leading space.
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] {R.id.setup_left_top_boom_label, R.id.setup_left_bottom_boom_label,
				R.id.setup_right_top_boom_label, R.id.setup_right_bottom_boom_label, R.id.setup_right_topmost_boom_label}) {
			if (shown(id)) {
				String name = wizard.getResources().getResourceEntryName(id);
				shown.append(' ').append(name, 6, name.length() - 11).append('=').append(((TextView) view(id)).getText());
			}
		}
		return shown.toString().trim();
	}
}
