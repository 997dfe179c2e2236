// Stand-in for the Flurry analytics service (com.flurry.android.FlurryAgent); nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Logs each event with android.util.Log and records it in LOGGED, so tests can see what the app
 * reported. Sessions are only logged.
 */
public final class FlurryAgent {

    public static final String TAG = "FlurryAgent";

    /**
     * Every event logged so far, oldest first: the event name, followed by " " and the params
     * map's toString() when params were given, e.g. "eq_change {setting=Bass Boost}".
     */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    /**
     * The API key is ignored here; the real agent sends it to Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "Session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "Session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        record(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        record(parameters == null ? eventId : eventId + " " + parameters);
    }

    private static void record(String entry) {
        Log.d(TAG, "Event: " + entry);
        LOGGED.add(entry);
    }
}
