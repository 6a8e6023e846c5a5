package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

import org.json.JSONObject;

import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * The older screens' shared helpers (the legacy API's clients): device and app values for the requests,
 * keyboard, language, e-mail check and the request body of the legacy API.
 */
public class PublicMethods {

    /**
     * The body of a legacy API request on the live network. How the app sealed these bodies can't be known
     * from the code, so the JSON goes on as it is, as the back end's replacement takes it.
     */
    public static JSONObject encryption(JSONObject json, SharedPreferencesHandler memory) {
        return json;
    }

    /**
     * The same for the test network.
     */
    public static JSONObject encryptionTest(JSONObject json, SharedPreferencesHandler memory) {
        return json;
    }

    public static String convert(String value) {
        return AppUtils.convert(value);
    }

    /**
     * The device's Android id, which the legacy requests carry as registry-key.
     */
    public static String getAndroidID(Context context) {
        return AppUtils.getRegistryKey(context);
    }

    public static String getAppVersion(Context context) {
        return AppUtils.getPlatformVersion(context);
    }

    public static String getDeviceString() {
        return AppUtils.getDeviceName();
    }

    public static String getAndroidApi() {
        return AppUtils.getAndroidApi();
    }

    public static void hideKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    public static boolean isLive() {
        return AppUtils.isLiveNetwork();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Applies the stored language to the screen.
     */
    public static void manageLanguage(Activity activity) {
        SettingsHelper.getInstance().applyLocale(activity);
    }
}
