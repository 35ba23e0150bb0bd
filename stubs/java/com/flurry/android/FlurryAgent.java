package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (not served with onStartSession(Context, String)): no
 * events leave the phone. Sessions and events are written to the log when logging is enabled.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;
    private static String apiKey;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        log("session start " + key + " from " + context);
    }

    public static void onEndSession(Context context) {
        log("session end " + apiKey + " from " + context);
    }

    public static void logEvent(String event, Map<String, String> params) {
        log("event " + event + " " + params);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
