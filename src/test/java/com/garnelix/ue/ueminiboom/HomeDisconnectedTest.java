/*
 * Opens Home under Robolectric with no speaker and checks what a user sees then: disabled settings
 * and double-up buttons, an enabled get-one link and the version text. It also checks the alert
 * that a disabled button shows, the device image falling back to empty, a spinner that back does
 * not close, and a Bluetooth lookup that finds nothing. Each test starts from a freshly set-up
 * Home. Teardown drains the main looper and background tasks before pausing, stopping and
 * destroying it.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garnelix.ue.comm.UEBluetoothManager;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.fragments.UERedRockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;

/** Home opened with no speaker. */
@RunWith(RobolectricTestRunner.class)
public class HomeDisconnectedTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Runs the work Home posted during setup, so the views under test already show the
        // disconnected state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leave() {
        shadowOf(Looper.getMainLooper()).idle();
        Host.awaitTasks(); // a device manager lookup that Home started ends before Home stops
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheDisconnectedLook() {
        // getCreatedFromResId tells which drawable the background was inflated from, which is how
        // the disabled look is checked.
        assertEquals(R.drawable.btn_settings_disabled,
                shadowOf(home.findViewById(R.id.home_settings).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_doubleup_disabled,
                shadowOf(home.findViewById(R.id.home_double_up).getBackground()).getCreatedFromResId());
        assertTrue(home.findViewById(R.id.home_get_one_link).isEnabled());
        assertEquals(home.getString(R.string.app_version),
                ((TextView) home.findViewById(R.id.home_version)).getText().toString());
    }

    @Test
    public void settingsTapShowsTheDisconnectedAlert() {
        assertTapShowsAlert(R.id.home_settings);
    }

    @Test
    public void doubleUpTapShowsTheDisconnectedAlert() {
        assertTapShowsAlert(R.id.home_double_up);
    }

    @Test
    public void speakerLostWhileItsColourFillsInShowsTheEmptySpeakerAgain() {
        // A real colour is set first and NO_COLOR second, so the check covers clearing a colour
        // that was already applied, not just the starting state.
        UERedRockFragment redrock = (UERedRockFragment) home.getSupportFragmentManager().findFragmentById(R.id.redrock);
        redrock.setDeviceColor(UEColour.PURPLE_YELLOW.getCode());
        redrock.setDeviceColor(UEColour.NO_COLOR.getCode());
        assertEquals(View.VISIBLE, redrock.getView().findViewById(R.id.uedevice_back).getVisibility());
    }

    @Test
    public void progressSpinnerIsNotCancelledByBack() {
        App.getInstance().showProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ((DialogFragment) home.getFragmentManager().findFragmentByTag("ProgressDialogFragment")).getDialog();
        // Back is sent to the dialog itself, and the spinner must still be showing after the
        // looper runs.
        spinner.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinner.isShowing());
        // Dismissed here through the app-wide instance, the same way it was shown.
        App.getInstance().dismissProgressDialog();
    }

    @Test
    public void a2dpProfileThatNeverBindsFindsNoSpeaker() {
        // With the adapter switched on, the lookup is expected to come back null once its wait
        // ends with no profile bound.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertNull(new UEBluetoothManager(home).getConnectedUEDevice()); // after the 4 s wait
    }

    private void assertTapShowsAlert(int buttonId) {
        home.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment can be found by this tag only after the click has run and the main
        // looper has committed the fragment.
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("MessageDialogFragment");
        assertNotNull(dialog);
        TextView message = dialog.getView().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.home_disconnected_alert), message.getText().toString());
    }
}
