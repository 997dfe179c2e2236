/*
 * Application singleton that wires the app's shared services together and holds state that
 * outlives single screens. On start it points the content and firmware managers at the configured
 * manifest address, restores their cached manifests from user preferences and starts a download;
 * the sync callbacks write new manifests back to preferences. Device discovery callbacks refresh
 * the static speaker wrapper, remember first-seen hardware addresses in shared preferences and
 * send Flurry analytics events. Screens register themselves as the current activity, which the
 * dialog helpers need, and counters decide when the progress dialog is removed and when the device
 * manager is torn down.
 */
package com.garnelix.ue.ueminiboom;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.IUEDeviceDiscoveryListener;
import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.exceptions.UEException;
import com.garnelix.ue.ueminiboom.activities.BaseActivity;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;
import com.garnelix.ue.ueminiboom.fragments.MessageDialogFragment;
import com.garnelix.ue.ueminiboom.fragments.ProgressDialogFragment;
import com.garnelix.ueboom.ContentManager;
import com.garnelix.ueboom.DeviceManifest;
import com.garnelix.ueboom.DownloadManager;
import com.garnelix.ueboom.FirmwareManager;
import com.garnelix.ueboom.FirmwareManifest;
import com.garnelix.ueboom.FirmwareManifestSyncListener;
import com.garnelix.ueboom.ManifestSynchronizationListener;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class App extends Application implements IUEDeviceDiscoveryListener, ManifestSynchronizationListener, FirmwareManifestSyncListener {

    public static final String TAG = "App";
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application
     * object.
     */
    private static App mInstance;
    public static final String DEVICE_ID = "RedRock";
    public static final String FROM_STICKY_DU = "StickyDU";
    public static final String FROM_FIRMWARE_UPDATE = "FirmwareUpdate";
    /**
     * Static and volatile so the manager and the speaker wrapper are shared across every caller
     * and writes from discovery callbacks are seen by other threads; both are cleared when the
     * last retain is released.
     */
    private static volatile UEDeviceManager mUEDeviceManager = null;
    private static volatile UERedRockDevice mUERedRockDevice = null;
    /**
     * Counts outstanding showProgressDialog calls so the dialog stays up until every caller has
     * dismissed it.
     */
    private int progressBarCounter = 0;
    /**
     * Dialog helpers build their fragment transactions on this activity, so a screen must be
     * registered here before it shows or dismisses dialogs.
     */
    private Activity mCurrentActivity;
    private final String PREF_DEVICES = "known_devices";
    /**
     * Lazily filled cache of hardware addresses seen before, loaded from the comma-joined
     * PREF_DEVICES preference on the first isDeviceKnown call.
     */
    HashSet<String> _knowDevices;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        // Setup content provider and start manifest synchronization
        ContentManager.BASE_URL = AppSettings.CONTENT_MANAGER_BASE_URL;
        ContentManager.MANIFEST_ADDRESS = AppSettings.MANIFEST_URL;

        FirmwareManager.MANIFEST_ADDRESS = AppSettings.MANIFEST_URL;

        // Restoring the cached manifest first leaves content from the last successful sync
        // available while the new download runs or if it fails.
        DeviceManifest manifest = UserPreferences.getInstance().getManifest();
        if (manifest != null)
            ContentManager.getInstance(this).setManifest(manifest);
        // The listener is registered before the sync starts so the result is delivered to
        // onSyncSuccess or onSyncFail.
        ContentManager.getInstance(this).setManifestSynchronizationListener(this);
        ContentManager.getInstance(this).syncManifestViaDownloadManager();

        // Setup firmware content provider and start manifest synchronization
        FirmwareManifest firmManifest = UserPreferences.getInstance().getFirmwareManifest();
        if (firmManifest != null)
            FirmwareManager.getInstance(this).setManifest(firmManifest);
        FirmwareManager.getInstance(this).setManifestSynchronizationListener(this);
        // The firmware manifest is downloaded only when the stored last-sync date is no longer
        // fresh; onSyncSuccess for the firmware manifest updates that date, so a restart soon
        // after a successful sync skips the download.
        if (!FirmwareManager.getInstance(this).isVersionFresh(UserPreferences.getInstance().getLastManifestSyncDate())) {
            FirmwareManager.getInstance(this).syncManifestViaDownloadManager();
        }
    }

    public static App getInstance() {
        return mInstance;
    }

    public void setUEDeviceManager(UEDeviceManager ueDeviceManager) {
        mUEDeviceManager = ueDeviceManager;
    }

    public UEDeviceManager getUEDeviceManager() {
        return mUEDeviceManager;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    /**
     * Clears the reference only when the given activity is still the registered one, so a late
     * call from an outgoing screen does not clear the screen that replaced it.
     */
    public void dropCurrentActivity(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
    }

    /**
     * Reference-counted show: two calls give a count of 2, the first dismissProgressDialog leaves
     * it at 1 with the dialog still up, and the second brings it to 0 and removes the dialog.
     */
    public void showProgressDialog() {
        FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
        Fragment prev = mCurrentActivity.getFragmentManager().findFragmentByTag("ProgressDialogFragment");
        // When no dialog with the tag exists the count restarts from 0 before the increment, so a
        // leftover count from a dialog removed elsewhere is discarded and the new dialog starts at
        // 1.
        if (prev == null) {
            DialogFragment newDialogFragment = ProgressDialogFragment.getInstance(ProgressDialogFragment.DIALOG_PROGRESS_SPINNER);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where a plain commit would throw.
            ft.add(newDialogFragment, "ProgressDialogFragment").commitAllowingStateLoss();
            Log.d(TAG, "Progress dialog fragment shown");
            progressBarCounter = 0;
        }

        progressBarCounter++;
        Log.d(TAG, "Progress dialog counter " + progressBarCounter);
    }

    public void dismissProgressDialog() {
        progressBarCounter--;
        // Uses <= rather than == so extra dismiss calls that drive the count negative still remove
        // the dialog.
        if (progressBarCounter <= 0) {
            killProgressDialog();
        }
        Log.d(TAG, "Progress dialog counter " + progressBarCounter);
    }

    /**
     * Removes the progress dialog regardless of the count; it dismisses the fragment and also
     * removes it in a transaction, both allowing state loss, and always resets the counter, even
     * with no current activity.
     */
    public void killProgressDialog() {
        if (mCurrentActivity != null) {
            FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
            Fragment dialogFragment = mCurrentActivity.getFragmentManager().findFragmentByTag("ProgressDialogFragment");
            if (dialogFragment != null) {
                DialogFragment dialog = (DialogFragment) dialogFragment;
                dialog.dismissAllowingStateLoss();
                ft.remove(dialogFragment).commitAllowingStateLoss();

                Log.d(TAG, "Dialog fragment dismissed");
            }
        }
        progressBarCounter = 0;
    }

    /**
     * Shortcut that passes -1 as the image resource and the platform OK string as the button
     * label.
     */
    public void showMessageDialog(String text, boolean isHTML) {
        showMessageDialog(text, isHTML, -1, android.R.string.ok);
    }
    public void showMessageDialog(String text, boolean isHTML, int imageResource, int stringResource) {
        FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
        Fragment prev = mCurrentActivity.getFragmentManager().findFragmentByTag("MessageDialogFragment");
        // Only one message dialog exists at a time because all message helpers share this tag; a
        // call made while one is showing does nothing.
        if (prev == null) {
            MessageDialogFragment newDialogFragment = MessageDialogFragment.getInstance(text, isHTML, imageResource, stringResource);
            ft.add(newDialogFragment, "MessageDialogFragment").commitAllowingStateLoss();
            Log.d(TAG, "Dialog fragment shown");
        }
    }

    public void showErrorDialog(DialogInterface.OnDismissListener listener) {
        FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
        Fragment prev = mCurrentActivity.getFragmentManager().findFragmentByTag("MessageDialogFragment");
        if (prev == null) {
            // Uses fixed text for an unresponsive speaker and a retry label; the listener is
            // handed to the fragment so the caller learns when the dialog is dismissed.
            MessageDialogFragment newDialogFragment = MessageDialogFragment.getInstance(getString(R.string.speaker_stopped_responding), getString(R.string.retry_label), listener);
            ft.add(newDialogFragment, "MessageDialogFragment").commitAllowingStateLoss();
            Log.d(TAG, "Dialog fragment shown");
        } else {
            Log.d(TAG, "Dialog fragment is already shown");
        }
    }

    public void showMessageDialog(String text, DialogInterface.OnDismissListener listener) {
        FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
        Fragment prev = mCurrentActivity.getFragmentManager().findFragmentByTag("MessageDialogFragment");
        if (prev == null) {
            MessageDialogFragment newDialogFragment = MessageDialogFragment.getInstance(text, listener);
            ft.add(newDialogFragment, "MessageDialogFragment").commitAllowingStateLoss();
            Log.d(TAG, "Dialog fragment shown");
        }
    }

    public void dismissMessageDialog() {
        FragmentTransaction ft = mCurrentActivity.getFragmentManager().beginTransaction();
        Fragment dialogFragment = mCurrentActivity.getFragmentManager().findFragmentByTag("MessageDialogFragment");
        if (dialogFragment != null) {
            DialogFragment dialog = (DialogFragment) dialogFragment;
            dialog.dismissAllowingStateLoss();
            ft.remove(dialogFragment).commitAllowingStateLoss();
        }

        Log.d(TAG, "Dialog fragment dismissed");
    }

    /**
     * Builds a fresh wrapper from the hardware address and copies only the connection and
     * streaming status, so anything held by the previous wrapper is dropped; a null device clears
     * the shared wrapper.
     */
    public void setRedRockDevice(UEDevice device) {
        if (device != null) {
            mUERedRockDevice = new UERedRockDevice(device.getHardwareAddress());
            mUERedRockDevice.setDeviceConnectionStatus(device.getDeviceConnectionStatus());
            mUERedRockDevice.setDeviceStreamingStatus(device.getDeviceStreamingStatus());
        } else {
            mUERedRockDevice = null;
        }
    }

    public UERedRockDevice getRedRockDevice() {
        return mUERedRockDevice;
    }

    @Override
    public void connectionChanged(UEDevice ueDevice) {
        if (ueDevice != null) {
            Log.d(TAG, "*** Connection change received");
            setRedRockDevice(ueDevice);
            UERedRockDevice device = getRedRockDevice();
            if (device.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
                logConnectedDeviceToFlurry(device);
                // isDeviceKnown must run before rememberThisDevice because it loads the address
                // cache that rememberThisDevice adds to.
                if (!isDeviceKnown(device)) {
                    Log.d(TAG, "*** New device connected");
                    logNewDeviceToFlurry(device);
                    rememberThisDevice(device);
                }

            } else if (device.getDeviceConnectionStatus() == UEDeviceStatus.DISCONNECTED) {
                logDisconnectedDeviceToFlurry(device);
            }
        } else {
            Log.d(TAG, "*** Connection change, but device is NULL. WHAT?");
        }
    }

    @Override
    public void statusChanged(UEDevice ueDevice) {
        Log.d(TAG, "*** Status change received");
        // Unlike connectionChanged there is no null check here, so a null device clears the shared
        // wrapper.
        setRedRockDevice(ueDevice);
    }

    private boolean isDeviceKnown(UEDevice device) {
        if (device == null)
            return false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (_knowDevices == null) {
            String devices = sharedPreferences.getString(PREF_DEVICES, "");
            // The preference holds addresses joined by commas, so splitting on commas rebuilds the
            // set that rememberThisDevice wrote.
            _knowDevices = new HashSet<String>(Arrays.asList(devices.split(",")));
        }

        String address = device.getHardwareAddress();
        return _knowDevices.contains(address);
    }

    private void rememberThisDevice(UEDevice device) {
        if (device != null) {
            String address = device.getHardwareAddress();
            Log.d(TAG, "*** Remember device with address " + address);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            _knowDevices.add(address);
            // The whole set is rewritten as one comma-joined string each time, and commit writes
            // it synchronously before returning.
            sharedPreferences.edit().putString(PREF_DEVICES, TextUtils.join(",", _knowDevices)).commit();
        }
    }

    private void logNewDeviceToFlurry(UERedRockDevice device) {
        Log.d(TAG, "*** Log new device to flurry");
        // Each of the three events is sent in turn; an exception while reading the firmware
        // version or hardware info stops the remaining events but is caught, so connectionChanged
        // still goes on to save the address.
        try {
            //Analytics: Send device_connect event to flurry with param:
            String address = device.getHardwareAddress();
            Log.d(TAG, "*** Log new device address " + address);

            Map<String, String> params = new HashMap<String, String>();
            params.put(FlurryEvents.UEApp_FlurryEvent_DeviceConnect_Key_Address, address);
            FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_DeviceConnect, params);

            //Analytics: Send firmware_version event to flurry with param:
            String version = device.getFirmwareVersion();
            Log.d(TAG, "*** Log new device version " + version);

            params = new HashMap<String, String>();
            params.put(FlurryEvents.UEApp_FlurryEvent_Key_Version, version);
            FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_FirmwareVersion, params);


            //Analytics: Send speaker_color event to flurry with param:
            String color = getSpeakerColorName(device.getHardwareInfo().getPrimaryDeviceColour());
            Log.d(TAG, "*** Log new device color " + color);

            params = new HashMap<String, String>();
            params.put(FlurryEvents.UEApp_FlurryEvent_Key_Color, color);
            FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_SpeakerColor, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logConnectedDeviceToFlurry(UERedRockDevice device) {
        Log.d(TAG, "*** Log connected device to flurry");

        //Analytics: Send device_connect event to flurry with param:
        String address = device.getHardwareAddress();
        Log.d(TAG, "*** Log connected device address " + address);

        Map<String, String> params = new HashMap<String, String>();
        params.put(FlurryEvents.UEApp_FlurryEvent_DeviceConnect_Key_Address, address);
        FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_DeviceConnect, params);
    }

    private void logDisconnectedDeviceToFlurry(UERedRockDevice device) {
        Log.d(TAG, "*** Log disconnected device to flurry");

        // Session ended
        FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_DeviceDisconnect);
    }

    public String getEQName(UERedRockEQSetting setting) {
        // The string arrays are indexed by enum ordinal, so their entries must stay in the same
        // order as the constants of the EQ setting enum; the same holds for the two methods below.
        return getResources().getStringArray(R.array.pref_eq_names_list)[setting.ordinal()];
    }

    public String getEQDescription(UERedRockEQSetting setting) {
        return getResources().getStringArray(R.array.pref_eq_details_list)[setting.ordinal()];
    }

    public String getUnlocalizedEQName(UERedRockEQSetting setting) {
        return getResources().getStringArray(R.array.pref_unlocalized_eq_names_list)[setting.ordinal()];
    }

    public String getSpeakerColorName(UEColour color) {
        String[] strings = getResources().getStringArray(R.array.speaker_color_list);

        if (color != null) {
            int colorCode = UEColour.getCode(color);
            // Out-of-range codes fall back to the unknown-colour label: with a five-entry array,
            // code 7 or a negative code gives that label rather than an index error.
            if (colorCode >= strings.length || colorCode < 0)
                return getString(R.string.speaker_unknown_color);
            return strings[colorCode];
        } else {
            return getString(R.string.speaker_unknown_color);
        }
    }

    public String getSpeakerColorName(int deviceColor) {
        UEColour colour = UEColour.getDeviceColour(deviceColor);
        return getSpeakerColorName(colour);
    }

    public String getSonificationName(UESonificationProfile profile) {
        String[] strings = getResources().getStringArray(R.array.pref_sonifications_names_list);
        // Unlike getSpeakerColorName there is no range check, so the array must have an entry for
        // every profile code.
        return strings[UESonificationProfile.getCode(profile)];
    }

    public void postErrorLogToFlurry(Exception error, String place) {
        // Only UEException errors are logged; the description is the failed command's hex value
        // written as a decimal string, so a command value of 0x1A is sent as "26".
        if (error instanceof UEException) {
            UEException exception = (UEException) error;

            Map<String, String> params = new HashMap<String, String>();
            params.put(FlurryEvents.UEApp_FlurryEvent_Key_Place, place);
            params.put(FlurryEvents.UEApp_FlurryEvent_Key_Description, Integer.toString(exception.getCommand().getCommandHex()));
            FlurryAgent.logEvent(FlurryEvents.UEApp_FlurryEvent_Error, params);
        }
    }

    /**
     * Reference count of screens using the device manager, raised by retainUEDeviceManager and
     * lowered by releaseUEDeviceManager.
     */
    int mCounterUEDeviceManager = 0;

    public void retainUEDeviceManager(BaseActivity act) {
        // Method tracing starts only on the first retain and only when tracing is enabled in
        // AppSettings, matching the stop in releaseUEDeviceManager.
        if (mCounterUEDeviceManager == 0 && AppSettings.ENABLE_TRACE) {
            Debug.startMethodTracing("ueboommini");
        }

        mCounterUEDeviceManager++;
    }

    public void releaseUEDeviceManager() {
        mCounterUEDeviceManager--;
        // When the count reaches zero or below, the manager is removed, the download manager is
        // shut down and both static references are cleared, so the next screen must set a new
        // manager.
        if (mCounterUEDeviceManager <= 0) {
            if (mUEDeviceManager != null) {
                mUEDeviceManager.removeDeviceManager();
            } else {
                Log.w(TAG, "Device manager is already NULL");
            }
            DownloadManager.getInstance(this).shutDown();
            mUEDeviceManager = null;
            mUERedRockDevice = null;
            if (AppSettings.ENABLE_TRACE) {
                Debug.stopMethodTracing();
            }
        }
    }


    public String getBluetoothMacAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Log.d("App","device does not support bluetooth");
            return null;
        }

        return bluetoothAdapter.getAddress();
    }

    public String getBluetoothMacAddressTail() {
        String btAddr = getBluetoothMacAddress();
        // For a colon-separated address the last five characters are the final two octets and the
        // colon between them.
        return  btAddr == null? null : btAddr.substring(btAddr.length()-5, btAddr.length());
    }

    @Override
    public void onSyncSuccess(DeviceManifest manifest) {
        // Persisting the manifest lets onCreate restore it on the next launch before a new sync
        // finishes.
        Log.d("Tag", "Manifest synchronization success");
        UserPreferences.getInstance().setManifest(manifest);
    }

    @Override
    public void onSyncFail(Exception error) {
        // Only logs; the manifest restored in onCreate stays in use.
        Log.d("Tag", "Manifest synchronization failed");
    }

    @Override
    public void onSyncSuccess(FirmwareManifest manifest) {
        UserPreferences.getInstance().setFirmwareManifest(manifest);
        // The stored date is what isVersionFresh checks in onCreate to decide whether to download
        // the firmware manifest again.
        UserPreferences.getInstance().setLastManifestSyncUpdate(new Date());
    }

    public String getAppVersion() {
        return getString(R.string.app_version);
    }

}
