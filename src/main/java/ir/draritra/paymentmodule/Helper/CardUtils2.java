/*
 * Keeps the module's session values in one private preferences file and hands out the device
 * values sent on registration. Every accessor goes through prefs, which also records the
 * application context, so the context-free getDeviceUid can later reach the saved device id. The
 * phone number and the card-to-card token share one owner slot, so whichever was stored last
 * decides which caller isRegisteredUser accepts. Writes use apply, so a read right after a store
 * already sees the new value.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The payment module's stored session values (working key, user id, registration, token, bank) in
 * its own preferences file, and the device values sent on registration.
 */
public final class CardUtils2 {

    private static final String PREFS = "paymentmodule_session";
    private static final String KEY_WORKING_KEY = "workingKey";
    private static final String KEY_USER_ID = "userId";
    /**
     * Whom the stored registration belongs to: the payment screen stores the phone number, the
     * card-to-card screen its token.
     */
    private static final String KEY_OWNER = "owner";
    private static final String KEY_INVOICE_ID = "invoiceId";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_BANK_NAME = "bankName";

    /**
     * One id per install of the module, made on first use.
     */
    private static String deviceUid;

    /**
     * Set by every prefs call; while it is still null, getDeviceUid cannot reach the saved id and
     * falls back to an id kept only in memory.
     */
    private static volatile Context appContext;

    private CardUtils2() {
    }

    /**
     * Always opens the file through the application context, and that context, not the one passed
     * in, is what appContext keeps.
     */
    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        appContext = app;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void storeWorkingKey(Context context, String workingKey) {
        prefs(context).edit().putString(KEY_WORKING_KEY, workingKey).apply();
    }

    public static void setWorkingKey(Context context, String workingKey) {
        storeWorkingKey(context, workingKey);
    }

    public static String getWorkingKey(Context context) {
        return prefs(context).getString(KEY_WORKING_KEY, null);
    }

    /**
     * putLong unboxes userId, so a null Long throws NullPointerException here.
     */
    public static void storeUserId(Context context, Long userId) {
        prefs(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static void setUserId(Context context, Long userId) {
        storeUserId(context, userId);
    }

    /**
     * Null until a registration has stored one.
     */
    public static Long getUserId(Context context) {
        // getLong needs a default, so contains tells a stored 0 apart from nothing stored; the 0
        // passed is never returned for a missing key.
        SharedPreferences prefs = prefs(context);
        return prefs.contains(KEY_USER_ID) ? prefs.getLong(KEY_USER_ID, 0) : null;
    }

    public static void storePhoneNumber(Context context, String phoneNumber) {
        prefs(context).edit().putString(KEY_OWNER, phoneNumber).apply();
    }

    public static void storeInvoiceId(Context context, String invoiceId) {
        prefs(context).edit().putString(KEY_INVOICE_ID, invoiceId).apply();
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    public static void setAuthToken(Context context, String authToken) {
        prefs(context).edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(KEY_OWNER, token).apply();
    }

    public static void setBankName(Context context, String bankName) {
        prefs(context).edit().putString(KEY_BANK_NAME, bankName).apply();
    }

    /**
     * A user counts as registered once a working key and a user id are stored for this phone
     * number (or card-to-card token).
     */
    public static boolean isRegisteredUser(Context context, String phoneNumber) {
        SharedPreferences prefs = prefs(context);
        // An empty working key counts as missing, and a null phoneNumber is never registered.
        // Example: after storePhoneNumber(context, "p1") and then setToken(context, "t1"), only
        // "t1" passes.
        return !TextUtils.isEmpty(prefs.getString(KEY_WORKING_KEY, null))
                && prefs.contains(KEY_USER_ID)
                && phoneNumber != null && phoneNumber.equals(prefs.getString(KEY_OWNER, null));
    }

    /**
     * With no id cached and no context seen yet, a random UUID is kept in memory only; the next
     * getDeviceId(context) saves that same UUID if the file has none, or replaces it with the
     * saved one.
     */
    public static synchronized String getDeviceUid() {
        if (deviceUid == null) {
            if (appContext != null) {
                return getDeviceId(appContext);
            }
            deviceUid = UUID.randomUUID().toString();
        }
        return deviceUid;
    }

    public static String getDeviceId() {
        return getDeviceUid();
    }

    /**
     * Shares the class lock with getDeviceUid, which calls it while holding that lock. Once an id
     * is saved under "deviceId", every later call returns it.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = deviceUid != null ? deviceUid : UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceUid = id;
        return id;
    }

    public static String getPhoneModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceInfo(Context context) {
        return getPhoneModel(context);
    }

    /**
     * Returns the build fingerprint string, not a hardware serial.
     */
    public static String getSerialNumber() {
        return Build.FINGERPRINT;
    }
}
