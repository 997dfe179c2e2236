package com.garnelix.ue.ueminiboom;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garnelix.ueboom.DeviceManifest;
import com.garnelix.ueboom.FirmwareManifest;

import java.util.Date;

/**
 * Cached manifests and the last firmware manifest sync date, kept in the app's default
 * SharedPreferences. Manifests are stored as their XML text; getters give null when nothing (or
 * nothing readable) is stored, and setting null removes the entry. Writes use commit(): the
 * setters are called from the download thread, so blocking there is harmless.
 */
public class UserPreferences {

    public static final String TAG = "UserPreferences";

    static final String PREF_DEVICE_MANIFEST = "device_manifest";
    static final String PREF_FIRMWARE_MANIFEST = "firmware_manifest";
    static final String PREF_LAST_MANIFEST_SYNC_DATE = "last_manifest_sync_date";

    /**
     * There are no fields to initialise, so an eager instance is enough and needs no locking.
     */
    private static final UserPreferences instance = new UserPreferences();

    /**
     * Holds no state: the preferences are looked up from App.getInstance() on every call.
     */
    public static UserPreferences getInstance() {
        return instance;
    }

    private UserPreferences() {
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public DeviceManifest getManifest() {
        // The null default means the key is absent, which getManifest reports as null.
        String text = getPreferences().getString(PREF_DEVICE_MANIFEST, null);
        if (text == null)
            return null;
        try {
            return DeviceManifest.readFromXML(text);
        } catch (Exception ex) {
            Log.w(TAG, "Stored device manifest is unreadable", ex);
            return null;
        }
    }

    public void setManifest(DeviceManifest manifest) {
        putString(PREF_DEVICE_MANIFEST, (manifest == null) ? null : manifest.toXMLString());
    }

    public FirmwareManifest getFirmwareManifest() {
        String text = getPreferences().getString(PREF_FIRMWARE_MANIFEST, null);
        if (text == null)
            return null;
        try {
            return FirmwareManifest.readFromXML(text);
        } catch (Exception ex) {
            Log.w(TAG, "Stored firmware manifest is unreadable", ex);
            return null;
        }
    }

    public void setFirmwareManifest(FirmwareManifest manifest) {
        putString(PREF_FIRMWARE_MANIFEST, (manifest == null) ? null : manifest.toXMLString());
    }

    /**
     * Date of the last successful firmware manifest sync, to the millisecond.
     */
    public Date getLastManifestSyncDate() {
        SharedPreferences preferences = getPreferences();
        // Without this check, getLong's default of 0 would give a Date at the epoch instead of
        // null.
        if (!preferences.contains(PREF_LAST_MANIFEST_SYNC_DATE))
            return null;
        // The value is stored as epoch milliseconds from Date.getTime, so the round trip is exact
        // to the millisecond.
        return new Date(preferences.getLong(PREF_LAST_MANIFEST_SYNC_DATE, 0));
    }

    public void setLastManifestSyncUpdate(Date date) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (date == null) {
            editor.remove(PREF_LAST_MANIFEST_SYNC_DATE);
        } else {
            editor.putLong(PREF_LAST_MANIFEST_SYNC_DATE, date.getTime());
        }
        editor.commit();
    }

    /**
     * A null value removes the key, so the matching getter returns null again rather than an empty
     * string.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
