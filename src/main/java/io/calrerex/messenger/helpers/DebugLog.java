package io.calrerex.messenger.helpers;

import android.util.Log;

/**
 * Info-level logging; log() always uses the fixed tag "MyError" unless a tag is given. The app's one logger:
 * debug/info/warn/error/logError write at their own level under the same tag.
 */
public class DebugLog {

    public static void log(String message) {
        Log.i("MyError", "message : " + message);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(tag, "message : " + message);
    }

    public static void log(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void debug(String message) {
        Log.d("MyError", "message : " + message);
    }

    public static void info(String message) {
        Log.i("MyError", "message : " + message);
    }

    public static void warn(String message) {
        Log.w("MyError", "message : " + message);
    }

    public static void error(String message) {
        Log.e("MyError", "message : " + message);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logWarning(String message) {
        warn(message);
    }

}
