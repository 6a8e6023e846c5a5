/*
 * Sends Firebase Analytics events for request failures, transaction results, wallet, backup,
 * purchase, refund and contract actions, and also offers a haptic pulse. Every logging method
 * follows the same steps inside one try block. It builds a SharedPreferencesHandler with a null
 * argument, gets the FirebaseAnalytics instance for a context, fills a Bundle with the stored
 * phone number and name, device model and Android API level, adds its own fields and logs one
 * named event. Most field values end with " -- " and the stored phone number. An Exception inside
 * the block is swallowed, so the event is silently dropped.
 */
package io.calrerex.messenger.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.network.WalletApiClient;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * Has only static methods and holds no state between calls. Methods without a Context parameter
 * use the application-wide WalletApplication.context.
 */
public class AnalyticsLogger {

    /**
     * Logs a "RequestFailed" event with the failure message, status code, response body, request
     * text and app version. Values are joined by string concatenation, so a null message or body
     * is sent as the text "null" rather than failing; e.g. status 404 with stored phone P gives
     * Status "404 -- P".
     */
    public static void logRequestFailed(String message, int status, String body, String request) {

        try {
            SharedPreferencesHandler preferencesHandler;
            // A new handler is built on every call and read many times below; this class keeps no
            // handler or loaded values between events.
            preferencesHandler = new SharedPreferencesHandler(null);
            // Uses the application-wide context rather than one from the caller; if this throws,
            // the catch below drops the event.
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            // Joins three stored values as "phone -- first family"; e.g. stored phone P, first
            // name F and family name L give "P -- F L". A null loaded value appears as "null"
            // because the whole expression is string concatenation.
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            // Device model and API level come from AppUtils and also get the phone suffix, so API
            // level 30 with phone P is sent as "30 -- P".
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            String version = WalletApplication.Companion.getAppVersion();
            bundle.putString("Version", version + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Message", message + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Status", status + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Body", body + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Request", request + " -- " + preferencesHandler.loadPhoneNumber());
            // Reached only if every line above succeeded; an exception earlier skips it, and
            // nothing is sent for this call.
            fAnalytics.logEvent("RequestFailed", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Transaction_Status" event with the status code and a whitespace-stripped copy of the
     * response body; the same text names both the event and the status key.
     */
    public static void logTransactionStatus(int status, String body) {

        try {
            // Newlines first become spaces and then every space is removed, so "a\nb c" ends up as
            // "abc"; tabs and carriage returns stay. A null body throws here, and the catch drops
            // the whole event.
            body = body.replace("\n", " ");
            body = body.replace(" ", "");
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Transaction_Status", status + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Body", body + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Transaction_Status", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs an "Update" event carrying the common user and device fields plus the current app
     * version from WalletApplication.
     */
    public static void logUpdate() {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            String version = WalletApplication.Companion.getAppVersion();
            bundle.putString("Version", version + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Update", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Refund_Token_" event (name sent exactly as written, trailing underscore included)
     * through the caller's context, with the refund type and the token and amount.
     */
    public static void logRefundToken(String amount, String token, String type, Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Type", type + " -- " + preferencesHandler.loadPhoneNumber());
            // Packs token and amount into one value as "token -> amount -- phone"; e.g. token T,
            // amount 5 and phone P give "T -> 5 -- P".
            bundle.putString("Amount_Token", token + " -> " + amount + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Refund_Token_", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the same fields as logRefundToken but logs them under "Refund_IR"; the token argument
     * is still written into Amount_Token.
     */
    public static void logRefundIr(String amount, String token, String type, Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Type", type + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Amount_Token", token + " -> " + amount + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Refund_IR", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Market" event for the given percentage string, through the application-wide context.
     */
    public static void logMarket(String percentage) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            // The percentage is sent twice: with the phone suffix under Market and unchanged under
            // Percentage, so "12" becomes "12 -- P" and "12".
            bundle.putString("Market", percentage + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Percentage", percentage);
            fAnalytics.logEvent("Market", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Wallet_Tab" event with only the common user and device fields, through the caller's
     * context.
     */
    public static void logWalletTab(Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Wallet_Tab", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Create_Wallet" event with only the common fields, through the caller's context.
     */
    public static void logCreateWallet(Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Create_Wallet", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Recover_Wallet" event with only the common fields, through the caller's context.
     */
    public static void logRecoverWallet(Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Recover_Wallet", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs an "Fcm_Token" event. The token is read from SharedPreferencesHandler at call time, not
     * passed in, so the event records whatever was stored before this call.
     */
    public static void logFcmToken(Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("FcmToken", "" + preferencesHandler.loadFireBaseToken() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Fcm_Token", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "TryCatch" event for an error a caller has caught; where and errorMessage are each
     * sent with the phone suffix, through the given context.
     */
    public static void logTryCatch(String where, String errorMessage, Context context) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Where", where + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Error_Message", errorMessage + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("TryCatch", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Backup" event and then asks WalletApiClient for the backup file with the "store"
     * argument.
     */
    public static void logBackup() {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Backup", bundle);
        } catch (Exception ignored) {
        }

        // Sits outside the try, so the request runs even when analytics logging failed, and any
        // exception it throws reaches the caller instead of being swallowed.
        WalletApiClient.getInstance(WalletApplication.context).requestBackupFile("store");
    }

    /**
     * Logs a "ReadBackup" event; the from argument is sent under "From" with the phone suffix,
     * through the application-wide context.
     */
    public static void logReadBackup(String from) {
        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("From", from + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("ReadBackup", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "Buy_Token" event. The isStart flag goes under the key "Hash" as "true -- P" or
     * "false -- P", and token and amount share Amount_Token as in the refund events.
     */
    public static void logBuyToken(boolean isStart, String amount, String token, Context mContext) {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Hash", isStart + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Amount_Token", token + " -> " + amount + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("Buy_Token", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "pkiCreateContract" event with only the common fields, through the application-wide
     * context.
     */
    public static void logPkiCreateContract() {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("pkiCreateContract", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a "pkiSignContract" event with only the common fields, through the application-wide
     * context.
     */
    public static void logPkiSignContract() {

        try {
            SharedPreferencesHandler preferencesHandler;
            preferencesHandler = new SharedPreferencesHandler(null);
            FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(WalletApplication.context);
            Bundle bundle = new Bundle();
            bundle.putString("Phone_Number", "" + preferencesHandler.loadPhoneNumber() + " -- " + preferencesHandler.loadFirstName() + " " + preferencesHandler.loadFamily());
            bundle.putString("Device_Model", "" + AppUtils.getDeviceModel() + " -- " + preferencesHandler.loadPhoneNumber());
            bundle.putString("Android_Api", "" + AppUtils.getAndroidApi() + " -- " + preferencesHandler.loadPhoneNumber());
            fAnalytics.logEvent("pkiSignContract", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * A short vibration through the application-wide context, e.g. after a final signature. Like
     * the events, any Exception is swallowed.
     */
    public static void vibrate() {
        try {
            // getSystemService may return null; the next line would then throw, and the catch ends
            // the method without vibrating.
            Vibrator vibrator = (Vibrator) WalletApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
            // createOneShot takes milliseconds, so this is a single 200 ms pulse at the device's
            // default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception ignored) {
        }
    }
}
