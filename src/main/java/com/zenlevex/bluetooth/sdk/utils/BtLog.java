/*
 * A static logging wrapper over android.util.Log that writes nothing and returns -1 unless isDebug
 * is true, and otherwise returns whatever Log returns. Calls come in three shapes: an explicit tag
 * with varargs pieces joined into one message, a tag and message with a Throwable, and a source
 * object from which the tag is derived. The shared defaultTag, which setTag can replace, is used
 * only by the i overloads that take no tag or source.
 */
package com.zenlevex.bluetooth.sdk.utils;

import android.util.Log;

public class BtLog {
    /**
     * Mutable static state, so a setTag call changes the tag for every later i(String) and
     * i(Object) call.
     */
    private static String defaultTag = "btCommLib";
    /**
     * Public and false by default, so every method is a no-op returning -1 until a caller sets
     * this to true.
     */
    public static boolean isDebug = false;

    private BtLog() {
    }

    public static int d(String tag, Object... msg) {
        if (isDebug && tag != null && msg != null)
            return Log.d(tag, getLogMessage(msg));
        return -1;
    }

    public static int e(String tag, Object... msg) {
        if (isDebug && tag != null && msg != null)
            return Log.e(tag, getLogMessage(msg));
        return -1;
    }

    public static int i(String tag, Object... msg) {
        if (isDebug && tag != null && msg != null)
            return Log.i(tag, getLogMessage(msg));
        return -1;
    }

    public static int v(String tag, Object... msg) {
        if (isDebug && tag != null && msg != null)
            return Log.v(tag, getLogMessage(msg));
        return -1;
    }

    public static int w(String tag, Object... msg) {
        if (isDebug && tag != null && msg != null)
            return Log.w(tag, getLogMessage(msg));
        return -1;
    }

    /**
     * Only msg is null-checked here, so tag and tr reach Log as given.
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (isDebug && msg != null) return Log.d(tag, msg, tr);
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isDebug && msg != null) return Log.e(tag, msg, tr);
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (isDebug && msg != null) return Log.i(tag, msg, tr);
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (isDebug && msg != null) return Log.v(tag, msg, tr);
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isDebug && msg != null) return Log.w(tag, msg, tr);
        return -1;
    }

    public static int i(String msg) {
        if (isDebug && msg != null) return Log.i(defaultTag, msg);
        return -1;
    }

    /**
     * A call such as i("Scan", "started") resolves to this form rather than the varargs one,
     * because Java tries non-varargs overloads first, and the string "Scan" becomes the tag.
     */
    public static int d(Object source, String msg) {
        if (isDebug && source != null && msg != null)
            return Log.d(getLogTag(source), msg);
        return -1;
    }

    public static int e(Object source, String msg) {
        if (isDebug && source != null && msg != null)
            return Log.e(getLogTag(source), msg);
        return -1;
    }

    public static int i(Object source, String msg) {
        if (isDebug && source != null && msg != null)
            return Log.i(getLogTag(source), msg);
        return -1;
    }

    public static int v(Object source, String msg) {
        if (isDebug && source != null && msg != null)
            return Log.v(getLogTag(source), msg);
        return -1;
    }

    public static int w(Object source, String msg) {
        if (isDebug && source != null && msg != null)
            return Log.w(getLogTag(source), msg);
        return -1;
    }

    private static String getLogTag(Object source) {
        if (source == null) return defaultTag;
        // A String is used as the tag itself, and any other object is tagged with its class's
        // simple name.
        return (source instanceof String) ? (String) source : source.getClass().getSimpleName();
    }

    /**
     * An empty array yields "". Every element is converted with String.valueOf, so null gives "null".
     */
    private static String getLogMessage(Object... source) {
        if (source != null && source.length > 0) {
            final StringBuilder logMessage = new StringBuilder();
            for (Object msg : source) {
                // Pieces are appended with no separator, so ("rssi=", -60) yields "rssi=-60".
                logMessage.append(msg);
            }
            return logMessage.toString();
        }
        return "";
    }

    public static int i(Object msg) {
        if (isDebug && msg != null) return Log.i(defaultTag, msg.toString());
        return -1;
    }

    public static void setTag(String tag) {
        defaultTag = tag;
    }

}
