package io.calrerex.messenger.helpers;

import android.util.Log;

/**
 * Info-level logging; log() always uses the fixed tag "MyError".
 */
public class DebugLog {

    public static void log(String message) {
        Log.i("MyError", "message : " + message);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(tag, "message : " + message);
    }

}
