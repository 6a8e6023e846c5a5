package ir.draritra.paymentmodule.Helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's clock as the SDK config reports it: the server date and time strings, and the
 * offset between the server's time and this device's, so requests carry the server's time.
 */
public final class DateHelper {

    public static String serverDate;
    public static String serverDateTime;
    /**
     * The server's time in milliseconds when the config arrived.
     */
    public static long serverTime;

    private static long offset = 0;

    private DateHelper() {
    }

    public static void setServerTime(long time) {
        offset = time - System.currentTimeMillis();
    }

    /**
     * The server's time now, in milliseconds.
     */
    public static long getNow() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * The server's time now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getNow()));
    }

    /**
     * Logs a value the config delivered together with the server date it came on.
     */
    public static void saveDate(String value, boolean debug) {
        if (debug) {
            Log.d("DateHelper", serverDate + ": " + value);
        }
    }

    /**
     * Shows a server date-time ("yyyy-MM-ddTHH:mm:ss") as "yyyy/MM/dd HH:mm"; other text is shown
     * as it came.
     */
    public static String formatDate(String dateTime) {
        if (dateTime == null) return "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateTime);
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
