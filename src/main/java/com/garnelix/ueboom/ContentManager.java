package com.garnelix.ueboom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides device content (names, types and artwork) listed in the device manifest.
 * Artwork is downloaded on first request and kept in memory for the life of the process.
 */

public class ContentManager {

    public static final String TAG = "ContentManager";

    /**
     * Content root; device artwork lives at BASE_URL + imageType + "/" + hexCode + ".png",
     * e.g. BASE_URL + "frontTilted/0a.png" (see getImageAddress).
     */
    public static String BASE_URL = "";

    public static String MANIFEST_ADDRESS = "";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ContentManager instance = null;

    public static ContentManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (ContentManager.class) {
                // Double check
                if (instance == null) {
                    // The first caller's Context is kept for the life of the process; later
                    // contexts are ignored.
                    instance = new ContentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The manifest starts empty rather than null, but setManifest accepts null. It is volatile
     * because the download thread replaces it while other threads read it.
     */
    volatile DeviceManifest manifest = new DeviceManifest();

    public void setManifest(DeviceManifest manifest) {
        this.manifest = manifest;
    }

    /**
     * Looks the device up in the manifest; the hex code is matched ignoring case. Null when the
     * manifest does not list it.
     */
    public DeviceInfo getDeviceInfo(String hexCode) {
        // The field is read once so the null check and the lookup use the same manifest even if a
        // sync replaces it meanwhile.
        DeviceManifest current = manifest;
        return (current == null || hexCode == null) ? null : current.getDeviceInfo(hexCode);
    }

    /**
     * Loaded images by key (see imageKey)
     */
    final Map<String, Bitmap> images = new HashMap<>();

    /**
     * Requests waiting for an image that is being downloaded, by key. A key is present while its
     * download runs, so each image is downloaded once at a time.
     */
    final Map<String, List<LoadDeviceInfoTask>> pendingImages = new HashMap<>();

    /**
     * Returns the image when it is already loaded. Otherwise returns null, starts the download
     * (unless one is running) and calls listener.onLoadSuccess on the download thread once the
     * image arrives. A failed download calls nothing; the next request tries again.
     */
    public Bitmap getDeviceImage(String hexCode, String imageType, ContentLoadListener listener) {
        // The key lower-cases the hex code, so "0A" and "0a" share one cache entry and one
        // download.
        String key = imageKey(hexCode, imageType);
        boolean startDownload = false;

        // The images lock also guards pendingImages; ImageDownloadListener takes the same lock, so
        // a check and its registration cannot interleave with a completion.
        synchronized (images) {
            Bitmap image = images.get(key);
            if (image != null) {
                return image;
            }

            List<LoadDeviceInfoTask> waiting = pendingImages.get(key);
            // Only the request that creates the waiting list starts a download; later requests
            // just join the list.
            if (waiting == null) {
                waiting = new ArrayList<>();
                pendingImages.put(key, waiting);
                startDownload = true;
            }
            // Listeners are matched by identity, so the same listener asking twice is called once.
            // A null listener still triggers the download but is told nothing.
            if (listener != null && !isWaiting(waiting, listener)) {
                waiting.add(new LoadDeviceInfoTask(hexCode, imageType, listener));
            }
        }

        // The download is queued outside the lock, so the lock is never held while talking to
        // DownloadManager.
        if (startDownload) {
            String address = getImageAddress(hexCode, imageType);
            Log.d(TAG, "Requesting image " + address);
            DownloadManager.getInstance(context).loadFile(address, key,
                    new ImageDownloadListener(key, hexCode));
        }
        return null;
    }

    /**
     * The plainest form: image type as folder, lower-case hex code as file name.
     */
    static String getImageAddress(String hexCode, String imageType) {
        // For example, "0A" with "frontTilted" gives BASE_URL + "frontTilted/0a.png". Locale.US
        // keeps lower-casing the same on every device locale.
        return BASE_URL + imageType + "/" + hexCode.toLowerCase(Locale.US) + ".png";
    }

    /**
     * For example, "0A" with "frontTilted" gives the key "frontTilted/0a"; it matches the address
     * path without BASE_URL and ".png".
     */
    static String imageKey(String hexCode, String imageType) {
        return imageType + "/" + hexCode.toLowerCase(Locale.US);
    }

    static boolean isWaiting(List<LoadDeviceInfoTask> waiting, ContentLoadListener listener) {
        for (LoadDeviceInfoTask task : waiting) {
            if (task.listener == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes one image download: keeps the image and tells every waiting request.
     */
    class ImageDownloadListener implements LoadDataTaskListener {

        final String key;
        final String hexCode;

        ImageDownloadListener(String key, String hexCode) {
            this.key = key;
            this.hexCode = hexCode;
        }

        @Override
        public void onBeginTask(LoadDataTask task) {

        }

        @Override
        public void onEndTask(LoadDataTask task) {
            // Decoding runs on the download thread. Missing data or undecodable bytes both give
            // null.
            Bitmap image = (task.data == null) ? null
                    : BitmapFactory.decodeByteArray(task.data, 0, task.data.length);

            List<LoadDeviceInfoTask> waiting;
            synchronized (images) {
                // The pending entry is removed even when decoding failed, so the next
                // getDeviceImage starts a fresh download.
                waiting = pendingImages.remove(key);
                if (image != null) {
                    images.put(key, image);
                }
            }

            // On a decode failure, waiting requests are dropped without any callback.
            if (image == null) {
                Log.d(TAG, "Image " + task.url + " could not be decoded");
                return;
            }

            Log.d(TAG, "Image " + task.url + " loaded");
            // The name and version come from the manifest current at completion time and may be
            // null when it does not list the device.
            DeviceInfo info = getDeviceInfo(hexCode);
            String displayName = (info != null) ? info.displayName : null;
            String version = (info != null) ? info.version : null;

            // Listeners are called outside the lock, on the download thread.
            if (waiting != null) {
                for (LoadDeviceInfoTask request : waiting) {
                    request.listener.onLoadSuccess(image, displayName, version);
                }
            }
        }

        @Override
        public void onError(LoadDataTask task, Throwable ex) {
            // Dropped, so a later getDeviceImage asks again.
            synchronized (images) {
                // Requests waiting on this image are dropped without a callback.
                pendingImages.remove(key);
            }
            Log.d(TAG, "Image " + task.url + " failed. Error: " + ex.getMessage());
        }
    }

    // Synchronizes (download) manifest from server
    public synchronized void syncManifestViaDownloadManager()
    {
        Log.d(TAG, "Begin manifest synchronization");

        // Completion arrives through manifestDownloadListener; this method returns before the
        // download finishes.
        DownloadManager.getInstance(context).loadFile(MANIFEST_ADDRESS,
                "",
                manifestDownloadListener);
    }

    private ContentManager(Context context)
    {
        this.context = context;
    }

    final Context context;

    /**
     * The listener is set from any thread and read on the download thread, hence volatile.
     */
    volatile ManifestSynchronizationListener manifestListener;

    public void setManifestSynchronizationListener(ManifestSynchronizationListener value) {
        manifestListener = value;
    }

    final LoadDataTaskListener manifestDownloadListener = new LoadDataTaskListener() {

        @Override
        public void onError(LoadDataTask task, Throwable ex) {
            // Download failures are told to the listener, like FirmwareManager; the cached
            // manifest stays.
            Log.d(TAG, "Manifest synchronization failed. Error: " + ex.getMessage());
            // The field is read once so a concurrent setter cannot clear it between the check and
            // the call.
            ManifestSynchronizationListener listener = manifestListener;
            if (listener != null) {
                // onSyncFail takes an Exception, so other Throwables such as Errors are wrapped.
                listener.onSyncFail(ex instanceof Exception ? (Exception) ex : new Exception(ex));
            }
        }

        @Override
        public void onEndTask(LoadDataTask task) {
            ManifestSynchronizationListener listener = manifestListener;
            try {
                // A null task.data or an unsupported charset both end in the catch below and are
                // reported as failures.
                String streamText = new String(task.data, "UTF-8");
                Log.d(TAG, "Manifest xml text loaded. Manifest - \n" + streamText);

                // The old manifest is replaced only after parsing succeeds, so a bad download
                // keeps the previous one.
                DeviceManifest parsed = DeviceManifest.readFromXML(streamText);
                manifest = parsed;
                Log.d(TAG, "Manifest synchronization success");

                // The listener runs after the field is replaced, so lookups it makes already see
                // the new manifest.
                if (listener != null) {
                    listener.onSyncSuccess(parsed);
                }
            }

            catch (Exception ex)
            {
                Log.d(TAG, "Manifest loading failed");
                ex.printStackTrace();

                if (listener != null) {
                    listener.onSyncFail(ex);
                }
            }
        }

        @Override
        public void onBeginTask(LoadDataTask task) {

        }
    };
}
