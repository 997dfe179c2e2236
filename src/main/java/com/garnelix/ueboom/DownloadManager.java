package com.garnelix.ueboom;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads files on a background thread and reports each one to its LoadDataTaskListener.
 * All three callbacks run on the download thread (see FirmwareManifestSyncListener); listeners
 * that change views move to the UI thread themselves.
 */
public class DownloadManager {

    public static final String TAG = "DownloadManager";

    /**
     * The read timeout applies to each blocking read, not to the whole download.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;
    static final int READ_TIMEOUT_MS = 30000;

    private static volatile DownloadManager instance = null;

    public static DownloadManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (DownloadManager.class) {
                // Double check
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    final Context context;

    /**
     * Created on first use and again after shutDown, so a later loadFile still downloads.
     */
    ExecutorService executor;

    private DownloadManager(Context context)
    {
        this.context = context;
    }

    /**
     * Queues a download of url. The listener gets onBeginTask, then onEndTask with task.data
     * filled, or onError.
     */
    public synchronized void loadFile(String url, String tag, LoadDataTaskListener listener)
    {
        final LoadDataTask task = new LoadDataTask(url, tag, listener);

        if (executor == null || executor.isShutdown()) {
            // A single thread runs downloads one at a time in queue order, so callbacks never
            // overlap.
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    /**
     * Stops taking work; downloads already queued still finish and report.
     */
    public synchronized void shutDown()
    {
        if (executor != null) {
            executor.shutdown();
            // The executor is cleared so the next loadFile creates a fresh one.
            executor = null;
        }
    }

    void runTask(LoadDataTask task)
    {
        LoadDataTaskListener listener = task.listener;

        if (listener != null) {
            listener.onBeginTask(task);
        }

        try {
            task.data = download(task.url);
        } catch (Throwable ex) {
            Log.d(TAG, "Download failed: " + task.url + " - " + ex);
            if (listener != null) {
                listener.onError(task, ex);
            }
            // Returning here means a failed task never gets onEndTask.
            return;
        }

        // task.data is non-null here because download either returns an array or throws.
        Log.d(TAG, "Downloaded " + task.data.length + " bytes from " + task.url);
        if (listener != null) {
            listener.onEndTask(task);
        }
    }

    static byte[] download(String address) throws IOException
    {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);

        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Non-2xx responses become failures, so error pages are never handed to parsers.
                // Non-HTTP URLs skip this check.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + address);
                }
            }

            InputStream stream = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is held in memory and read 16 KB at a time.
                byte[] buffer = new byte[16 * 1024];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                stream.close();
            }
        } finally {
            // The connection is released on success and on failure alike.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The thread name is the TAG, so downloads are easy to spot in thread dumps and logs.
            Thread thread = new Thread(r, TAG);
            // Downloads never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    };
}
