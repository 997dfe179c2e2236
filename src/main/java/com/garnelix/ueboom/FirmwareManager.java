/*
 * Holds one process-wide FirmwareManifest, answers firmware lookups against it, and refreshes it
 * by downloading MANIFEST_ADDRESS through DownloadManager. syncManifestViaDownloadManager starts
 * the download. manifestDownloadListener then decodes the bytes as UTF-8 and parses them with
 * FirmwareManifest.readFromXML. It swaps in the new manifest and reports to the registered
 * FirmwareManifestSyncListener, or reports download and parse errors to it. Lookups read whatever
 * manifest is current, so their results change once a sync succeeds. MANIFEST_ADDRESS is empty
 * until assigned and is read at each sync call.
 */
package com.garnelix.ueboom;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Provides information about available firmware versions
 * Used for checking if new firmware version is available;
 */

public class FirmwareManager {

    public static final String TAG = "FirmwareManager";

    public static String MANIFEST_ADDRESS = "";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile FirmwareManager instance = null;

    /**
     * Only the context passed on the first call is kept; contexts passed later are ignored.
     */
    public static FirmwareManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (FirmwareManager.class) {
                // Double check
                if (instance == null) {
                    instance = new FirmwareManager(context);
                }
            }
        }
        return instance;
    }

    FirmwareManifest manifest = new FirmwareManifest();

    public FirmwareManifest getManifest() {
        return manifest;
    }

    public void setManifest(FirmwareManifest manifest) {
        this.manifest = manifest;
    }

    /**
     * Provides information about latest firmware version.
     */


    public DeviceFirmwareInfo getLatestFirmwareInfo(String deviceId, String hardwareRev) {
        // The field starts as an empty manifest, so null here only follows setManifest(null).
        return (manifest == null) ? null
                : manifest.getLatestFirmwareInfo(deviceId, hardwareRev);
    }

    /**
     * Provides firmware information for the device's current firmware version.
     * Used for checking if new version is available.
     */
    public DeviceFirmwareInfo getNewFirmwareInfoForCurrentDevice(String deviceId, String hardwareRev, String firmwareRev) {
        DeviceFirmwareInfo versionInfo = null;
        if (manifest != null) {

            // The lookup is run once to test and again to fetch the value; a null result logs an
            // error and leaves versionInfo null.
            if (manifest.getNewFirmwareInfoForCurrentDevice(
                    deviceId,
                    hardwareRev,
                    firmwareRev) != null) {
                versionInfo = manifest.getNewFirmwareInfoForCurrentDevice(
                        deviceId,
                        hardwareRev,
                        firmwareRev);
            } else {
                Log.e(TAG, "No firmware version fetched!");
            }
        }
        return versionInfo;
    }

    /**
     * Checks time of fetched manifest version
     * @param  manifestDate
     */
    public boolean isVersionFresh(Date manifestDate){
        // Elapsed milliseconds are truncated to whole days, so fresh means under 24 hours apart:
        // 23h59m gives 0 days (fresh), 25h gives 1 (stale). A date less than 24 hours in the
        // future also truncates to 0 and counts as fresh.
        boolean isFresh = false;
        if (manifest != null && manifestDate != null) {

            Date now = new Date();
            long diff = now.getTime() - manifestDate.getTime();
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            if (days == 0){
                isFresh = true;
            }
        }
        return isFresh;
    }

    // Synchronizes (download) manifest from server
    public synchronized void syncManifestViaDownloadManager()
    {
        Log.d(TAG, "Begin manifest synchronization");

        // The empty string is passed as the task tag; the outcome arrives later through
        // manifestDownloadListener, not as a return value.
        DownloadManager.getInstance(context).loadFile(MANIFEST_ADDRESS,
                "",
                manifestDownloadListener);
    }

    private FirmwareManager(Context context)
    {
        this.context = context;
    }

    final Context context;

    FirmwareManifestSyncListener manifestListener;

    public FirmwareManifestSyncListener getManifestSynchronizationListener() {
        return manifestListener;
    }

    public void setManifestSynchronizationListener(FirmwareManifestSyncListener value) {
        manifestListener = value;
    }


    final LoadDataTaskListener manifestDownloadListener = new LoadDataTaskListener() {

        @Override
        public void onError(LoadDataTask task, Throwable ex) {
            // Download failures are told to manifestListener, as parse failures are.
            Log.d(TAG, "Manifest synchronization failed. Error: " + ex.getMessage());
            ex.printStackTrace();

            if (manifestListener != null) {
                // Throwables that are not Exceptions, such as Errors, are wrapped so onSyncFail
                // always receives an Exception.
                manifestListener.onSyncFail(ex instanceof Exception ? (Exception) ex : new Exception(ex));
            }
        }

        @Override
        public void onEndTask(LoadDataTask task) {

            try {
                Log.d(TAG, "Manifest download");
                // A null task.data throws here and is reported through the catch block as a sync
                // failure.
                InputStream stream = new ByteArrayInputStream(task.data);
                String streamText = readStreamAsString(stream, "UTF-8");
                Log.d(TAG, "Manifest xml text loaded. Manifest - \n" + streamText);

                Log.d(TAG, "Building manifest");
                // The field is replaced only after parsing succeeds, so a failed sync keeps the
                // previous manifest.
                manifest = FirmwareManifest.readFromXML(streamText);
                stream.close();
                Log.d(TAG, "Manifest synchronization success");

                if (manifestListener != null) {
                    manifestListener.onSyncSuccess(manifest);
                }
            }

            catch (Exception ex)
            {
                Log.d(TAG, "Manifest loading failed");
                ex.printStackTrace();

                if (manifestListener != null) {
                    manifestListener.onSyncFail(ex);
                }
            }

        }

        @Override
        public void onBeginTask(LoadDataTask task) {

        }
    };

    /**
     * Returns null if the charset name is not supported. Read errors are swallowed inside
     * CopyStream, so the text may be partial.
     */
    static String readStreamAsString(InputStream s, String charsetName) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CopyStream(s, stream);

        String result = null;

        try {
            result = new String(stream.toByteArray(), charsetName);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies in 128 KiB chunks until read returns -1. Any exception is printed and swallowed, and
     * neither stream is closed here.
     */
    static void CopyStream(InputStream is, OutputStream os)
    {
        try {

            int size = 128 * 1024;
            byte[] bytes = new byte[size];
            while (true) {
                int count = is.read(bytes, 0, size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

}
