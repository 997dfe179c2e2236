/*
 * Drives the settings screens end to end. Each test builds a Host around a Speaker object,
 * launches the app with StartApp, taps Settings on Home and follows each activity the app starts,
 * adding its controller to screens. Settings rows are found by their title and tapped, and results
 * are read both from the views and from the Speaker fields that the app's commands change. Waits
 * go through host.idleUntil, with a condition and a time budget, or through host.idleFor. The
 * tall-screen qualifier lets more rows fit, because row() searches only the rows the ListView has
 * created as children.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Host;
import stubs.LinkShadowBluetoothDevice;
import stubs.Speaker;
import stubs.StartApp;

/** Every setting, reached through Home, SettingsActivity and its fragments, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class, qualifiers = "h1000dp")
public class SettingsTest {
    private final Speaker speaker = new Speaker();
    private Host host;
    /** The screens built so far, oldest first; only the last one is resumed. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void close() {
        try {
            // Only the last screen is resumed, so only it is paused and stopped; the earlier
            // screens are just destroyed.
            screens.get(screens.size() - 1).pause().stop();
            for (ActivityController<? extends Activity> screen : screens) {
                screen.destroy();
            }
        } finally {
            // Kept in finally so the host is closed even when tearing down a screen throws.
            host.close();
        }
    }

    @Test
    public void opensFilledAndFollowsTheBattery() {
        // At 75 and charging, the screen should show the full band with the bolt before the loop
        // walks the level down.
        speaker.charge = 75;
        speaker.charging = true;
        speaker.eq = UERedRockEQSetting.getCode(UERedRockEQSetting.VOCAL);
        speaker.twsSavePairFlag = 1;
        openSettings();
        assertBattery("battery_full", true);
        assertEquals("Garden Speaker", summary(R.string.pref_device_name));
        assertEquals("Vocal", summary(R.string.pref_eq_settings));
        assertTrue(switchOf(R.string.pref_alert_sounds).isChecked());
        assertEquals("1.2.30", text(R.id.pref_summary));
        assertEquals("SN0123456789", summary(R.string.pref_speaker_serial));
        assertTrue(switchOf(R.string.tws_save_pair).isChecked());
        for (int charge : new int[] {40, 15, 10}) {
            speaker.charge = charge;
            speaker.charging = false;
            // 40 maps to medium, 15 to low and 10 to critical. Charging is off, so the bolt must
            // be hidden at each step.
            String band = charge == 40 ? "battery_medium" : charge == 15 ? "battery_low" : "battery_critical";
            // The label changes only when the next battery poll arrives, so the test waits for it
            // instead of asserting at once.
            host.idleUntil(() -> text(R.id.battery_preference_value).equals(string(band)), 8000);
            assertBattery(band, false);
        }
        TextView critical = current().findViewById(R.id.battery_preference_value);
        assertEquals(0xFFCC0000, critical.getCurrentTextColor()); // red, as BatteryPreference.RED
    }

    @Test
    public void renameSavesTheNewName() {
        openSettings();
        tap(row(R.string.pref_device_name));
        TextView name = current().findViewById(R.id.name_text);
        assertEquals("Garden Speaker", name.getText().toString());
        name.setText("Kitchen");
        current().findViewById(R.id.save).performClick();
        // Waiting for the row as well as the new name makes sure the list is back on screen before
        // its summary is read.
        host.idleUntil(() -> "Kitchen".equals(speaker.name) && row(R.string.pref_device_name) != null, 5000);
        assertEquals("Kitchen", summary(R.string.pref_device_name));
        // a hardware Enter, its down and up events, saves once
        FlurryAgent.LOGGED.clear();
        // With the log cleared just before this step, only events from this second rename are
        // counted.
        tap(row(R.string.pref_device_name));
        TextView again = current().findViewById(R.id.name_text);
        again.setText("Porch");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        host.idleUntil(() -> "Porch".equals(speaker.name) && row(R.string.pref_device_name) != null, 5000);
        // Extra idle time lets a second, unwanted save show up before the count is checked.
        host.idleFor(500);
        assertEquals(1, Collections.frequency(FlurryAgent.LOGGED, "changed_name_of_device"));
    }

    @Test
    public void blankOrCancelledNameKeepsTheOldOne() {
        openSettings();
        tap(row(R.string.pref_device_name));
        TextView name = current().findViewById(R.id.name_text);
        // A name of only spaces counts as blank, so it must raise the toast and leave the editor
        // open.
        name.setText("   ");
        current().findViewById(R.id.save).performClick();
        host.idleFor(300);
        assertEquals(current().getString(R.string.settings_enter_name_alert), ShadowToast.getTextOfLatestToast());
        name.setText("Other");
        // Leaving through home with a new name typed cancels the change, so both the summary and
        // the speaker must keep the old name.
        current().findViewById(R.id.home).performClick();
        host.idleUntil(() -> row(R.string.pref_device_name) != null, 5000);
        assertEquals(current().getString(R.string.name_change_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("Garden Speaker", summary(R.string.pref_device_name));
        assertEquals("Garden Speaker", speaker.name);
    }

    @Test
    public void eqListSelectsTheCurrentPresetAndSetsATappedOne() {
        speaker.eq = UERedRockEQSetting.getCode(UERedRockEQSetting.VOCAL);
        openSettings();
        // changed on the speaker itself: selecting the app's known preset must not send it back
        speaker.eq = UERedRockEQSetting.getCode(UERedRockEQSetting.OUTDOOR);
        // The list is opened after the speaker's own change to Outdoor, while the app still holds
        // Vocal.
        tap(row(R.string.pref_eq_settings));
        host.idleUntil(() -> current().findViewById(R.id.eq_item_name) != null, 5000);
        ListView list = current().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            names.add(((TextView) item.findViewById(R.id.eq_item_name)).getText().toString());
            // Vocal is index 2 in the order asserted below, so only that radio button may be
            // checked.
            assertEquals(i == 2, ((Checkable) item.findViewById(R.id.eq_item_radio_button)).isChecked());
        }
        assertEquals(Arrays.asList("Standard", "Bass boost", "Vocal", "Outdoor"), names);
        // The speaker still reports Outdoor, which shows that opening the list sent nothing.
        assertEquals(UERedRockEQSetting.getCode(UERedRockEQSetting.OUTDOOR), speaker.eq);
        // Child 1 is "Bass boost".
        tap(list.getChildAt(1));
        host.idleUntil(() -> speaker.eq == UERedRockEQSetting.getCode(UERedRockEQSetting.BASS_BOOST), 5000);
    }

    @Test
    public void alertSwitchSetsTheProfileAndPlaysTheSoundWhenOn() {
        speaker.sonification = UESonificationProfile.getCode(UESonificationProfile.NONE);
        openSettings();
        assertFalse(switchOf(R.string.pref_alert_sounds).isChecked());
        tap(row(R.string.pref_alert_sounds));
        // Turning alerts on must set the Guitar profile and play exactly one 0x60C0 sound.
        host.idleUntil(() -> speaker.sonification == UESonificationProfile.getCode(UESonificationProfile.GUITAR)
                && speaker.sounds.equals(Arrays.asList(0x60C0)), 5000);
        assertTrue(switchOf(R.string.pref_alert_sounds).isChecked());
        tap(row(R.string.pref_alert_sounds));
        host.idleUntil(() -> speaker.sonification == UESonificationProfile.getCode(UESonificationProfile.NONE), 5000);
        host.idleFor(500);
        // The sound list still holds only the first entry, so switching alerts off played nothing.
        assertEquals(Arrays.asList(0x60C0), speaker.sounds);
        assertFalse(switchOf(R.string.pref_alert_sounds).isChecked());
    }

    @Test
    public void stickyDoubleUpSwitchSetsTheFlagAndItsHintExplains() {
        openSettings();
        assertFalse(switchOf(R.string.tws_save_pair).isChecked());
        tap(row(R.string.tws_save_pair));
        // Checked right after the tap's fixed idle, with no further wait.
        assertEquals(1, speaker.twsSavePairFlag);
        assertTrue(switchOf(R.string.tws_save_pair).isChecked());
        tap(row(R.string.tws_save_pair));
        assertEquals(0, speaker.twsSavePairFlag);
        assertFalse(switchOf(R.string.tws_save_pair).isChecked());
        // The row's icon, not the row itself, opens the explanation dialog.
        row(R.string.tws_save_pair).findViewById(android.R.id.icon).performClick();
        host.idleFor(300);
        assertEquals(current().getString(R.string.tws_save_pair_description), dialogMessage().toString());
    }

    @Test
    public void stickyDoubleUpOnAnOlderSpeakerStaysOffAndLinksTheUpdate() {
        // A flag of -1 and an empty serial hide the serial row and keep the switch from turning
        // on.
        speaker.twsSavePairFlag = -1;
        speaker.serial = "";
        openSettings();
        assertNull(row(R.string.pref_speaker_serial));
        assertFalse(switchOf(R.string.tws_save_pair).isChecked());
        tap(row(R.string.tws_save_pair));
        assertFalse(switchOf(R.string.tws_save_pair).isChecked());
        assertEquals(-1, speaker.twsSavePairFlag);
        // the support page, or the firmware page once a content server has named newer firmware
        Spanned message = (Spanned) dialogMessage();
        String url = message.getSpans(0, message.length(), URLSpan.class)[0].getURL();
        // Stripping the scheme and the query leaves the text the format string inserts, so the
        // whole message can be compared.
        String link = url.replace("http://", "").replace("?from=StickyDU", "");
        assertEquals(current().getString(R.string.unsupported_feature_dialog, link), message.toString());
    }

    @Test
    public void silentSpeakerSendsTheUserHomeWithTheErrorDialog() {
        openSettings();
        speaker.answering = false;
        // Once replies stop, the app must start another activity; the long budget gives it time to
        // notice the silence.
        host.idleUntil(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null, 15000);
        goHome();
        host.idleUntil(() -> dialogMessage() != null, 5000);
        assertEquals(current().getString(R.string.speaker_stopped_responding), dialogMessage().toString());
        DialogFragment dialog = (DialogFragment) current().getFragmentManager().findFragmentByTag("MessageDialogFragment");
        // button1 is the positive button, which must read as retry.
        assertEquals(current().getString(R.string.retry_label), ((TextView) dialog.getView().findViewById(android.R.id.button1)).getText());
    }

    @Test
    public void disconnectSendsTheUserHome() {
        openSettings();
        // The second of idle lets the settings screen settle before the link drops.
        host.idleFor(1000);
        host.a2dpStateChanged(Host.SPEAKER_ADDRESS, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED);
        host.idleUntil(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null, 5000);
        goHome();
        // The enabled get-one link marks Home's disconnected look, and a plain disconnect must
        // bring no error dialog.
        host.idleUntil(() -> current().findViewById(R.id.home_get_one_link).isEnabled(), 5000);
        assertNull(dialogMessage());
    }

    @Test
    public void pauseAndResumeKeepOneRefreshTimer() {
        openSettings();
        ActivityController<? extends Activity> settings = screens.get(screens.size() - 1);
        // A pause followed by a resume must not leave two refresh timers running.
        settings.pause().resume();
        long before = refreshes();
        host.idleFor(11000); // one refresh interval
        // Each finished full-info task logs one line, so one interval must add exactly one line.
        assertEquals(1, refreshes() - before);
    }

    @Test
    public void settingsWithoutASpeakerGoesStraightHome() {
        // A null speaker leaves the app nothing to connect to.
        host = new Host(App.getInstance(), null);
        screens.add(Robolectric.buildActivity(SettingsActivity.class).setup());
        // Settings must start Home while it is being set up, and must never fill its list.
        Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        host.idleFor(500);
        assertNull(current().findViewById(android.R.id.list));
    }

    /** Launches the app with the speaker, taps Settings on Home and waits for the filled list. */
    private void openSettings() {
        host = new Host(App.getInstance(), speaker);
        screens.add(StartApp.launch(host));
        current().findViewById(R.id.home_settings).performClick();
        // Settings is only built when followed; the wait after it allows ten seconds for both
        // conditions.
        follow(SettingsActivity.class);
        // the list is filled, and the first battery poll has shown the level
        host.idleUntil(() -> row(R.string.pref_device_name) != null
                && current().findViewById(R.id.battery_preference_frame).getVisibility() == View.VISIBLE, 10000);
    }

    /** Builds the Home that the current screen started. */
    private void goHome() {
        follow(HomeActivity.class);
        host.idleFor(1000);
    }

    /** Builds the activity that the current screen started, as the system would. */
    private void follow(Class<? extends Activity> next) {
        // Uses the last screen's controller, because that is the screen whose started intent is
        // followed.
        screens.add(StartApp.follow(screens.get(screens.size() - 1), next));
    }

    private Activity current() {
        return screens.get(screens.size() - 1).get();
    }

    private String string(String name) {
        // Looks a string up by its resource name, because the battery bands are chosen as text.
        return current().getString(current().getResources().getIdentifier(name, "string", current().getPackageName()));
    }

    private String text(int id) {
        TextView view = current().findViewById(id);
        // Returning an empty string when the view is missing keeps polling conditions from
        // throwing while screens change.
        return view == null ? "" : view.getText().toString();
    }

    /** The settings row titled with the string, or null when the list shows none. */
    private View row(int title) {
        ListView list = current().findViewById(android.R.id.list);
        // A missing list, as while the name editor is shown, gives null, which the waits use to
        // tell when the list is back.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(android.R.id.title);
            if (label != null && label.getText().toString().equals(current().getString(title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String summary(int title) {
        return ((TextView) row(title).findViewById(android.R.id.summary)).getText().toString();
    }

    private Checkable switchOf(int title) {
        return (Checkable) row(title).findViewById(android.R.id.switch_widget);
    }

    /** Taps a list row (the row takes the tap if it listens for clicks) and lets the screen settle. */
    private void tap(View row) {
        ListView list = (ListView) row.getParent();
        // performClick returns false when the row has no click listener, and the list's own item
        // click then handles the tap.
        if (!row.performClick()) {
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // A fixed settle time for the work the tap starts.
        host.idleFor(800);
    }

    private static long refreshes() {
        // Counts the lines with tag "App" that the app logs after each full-info task.
        return ShadowLog.getLogsForTag("App").stream()
                .filter(log -> log.msg.equals("Finish get device full info task")).count();
    }

    private void assertBattery(String image, boolean charging) {
        ImageView frame = current().findViewById(R.id.battery_preference_frame);
        assertEquals(current().getResources().getIdentifier(image, "drawable", current().getPackageName()),
                shadowOf(frame.getDrawable()).getCreatedFromResId());
        // The label string shares the drawable's name, such as battery_low.
        assertEquals(string(image), text(R.id.battery_preference_value));
        assertEquals(charging, current().findViewById(R.id.battery_preference_bolt).getVisibility() == View.VISIBLE);
    }

    private CharSequence dialogMessage() {
        DialogFragment dialog = (DialogFragment) current().getFragmentManager().findFragmentByTag("MessageDialogFragment");
        // Returns null until the dialog exists and has built its view, so callers can poll it.
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(android.R.id.message)).getText();
    }
}
