/*
 * Sends custom analytics events through Crashlytics Answers for registration, recovery, the home
 * screen, two purchase flows, the push token, caught exceptions and transaction results. Each
 * method opens a SharedPreferencesHandler with a null context and reads the stored phone number;
 * most also attach first name plus family name, with device model and API level from
 * PublicMethods. The methods are static and independent, so they can be called in any order, and
 * each logs whatever profile values are stored at the moment of the call.
 */
package io.calrerex.messenger.helpers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.calrerex.messenger.models.SharedPreferencesHandler;

public class FabricSender {

    public static void register() {
        // Every method builds its own handler from a null context instead of receiving one, so
        // callers need no Context.
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);

        Answers.getInstance().logCustom(new CustomEvent("Register")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily()));
    }

    public static void recover() {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);

        Answers.getInstance().logCustom(new CustomEvent("Recover")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily()));
    }

    public static void home() {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);
        Answers.getInstance().logCustom(new CustomEvent("Home")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily()));


    }

    /**
     * Sends the same attributes as the registration event plus a Hash attribute, whose boolean
     * becomes the text true or false through concatenation with an empty string. buySkyc differs
     * only in its event name.
     */
    public static void buyPmn(boolean hash) {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);
        Answers.getInstance().logCustom(new CustomEvent("Buy PMN")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily())
                .putCustomAttribute("Hash", "" + hash));
    }

    public static void buySkyc(boolean hash) {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);
        Answers.getInstance().logCustom(new CustomEvent("Buy SKYC")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily())
                .putCustomAttribute("Hash", "" + hash));
    }

    /**
     * Logs only the phone number and the stored push token, with no device or name attributes.
     */
    public static void fcmToken() {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);

        Answers.getInstance().logCustom(new CustomEvent("Fcm Token")
                .putCustomAttribute("Phone Number", sp.loadPhoneNumber())
                .putCustomAttribute("token", sp.loadFireBaseToken()));
    }

    /**
     * Appends " -- " and the phone number to every attribute, so each value carries the phone
     * number on its own; a null message is logged as the text null.
     */
    public static void tryCatch(String where, String exceptionMessage) {
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);

        Answers.getInstance().logCustom(new CustomEvent("TryCatch")
                .putCustomAttribute("Where", where + " -- " + sp.loadPhoneNumber())
                .putCustomAttribute("Error message", exceptionMessage + " -- " + sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString() + " -- " + sp.loadPhoneNumber())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi() + " -- " + sp.loadPhoneNumber())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily() + " -- " + sp.loadPhoneNumber()));
    }

    /**
     * txBody must not be null, since replace is called on it before anything else.
     */
    public static void transactionStatus(int status, String txBody) {
        // Newlines become spaces and then all spaces are removed, so the text a, newline, b,
        // space, c is logged as abc.
        txBody = txBody.replace("\n", " ");
        txBody = txBody.replace(" ", "");
        SharedPreferencesHandler sp = new SharedPreferencesHandler(null);
        Answers.getInstance().logCustom(new CustomEvent("Transaction Status")
                .putCustomAttribute("Transaction Status", status + " --" + sp.loadPhoneNumber())
                .putCustomAttribute("Body", txBody + " --" + sp.loadPhoneNumber())
                .putCustomAttribute("Device Model", PublicMethods.getDeviceString() + " -- " + sp.loadPhoneNumber())
                .putCustomAttribute("Android Api", PublicMethods.getAndroidApi() + " --  " + sp.loadPhoneNumber())
                .putCustomAttribute("Name", sp.loadFirstName() + " " + sp.loadFamily() + " -- " + sp.loadPhoneNumber()));
    }

}
