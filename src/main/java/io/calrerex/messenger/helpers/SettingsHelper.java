package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import java.util.Locale;

import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * The app language and direction: Persian (fa, right to left) or English (en, left to right), as the settings
 * store holds it (SharedPreferencesHandler.isFa), applied to a screen through its Configuration; and whether the
 * app is a debug build.
 */
public class SettingsHelper {

    private static SettingsHelper instance;

    private Context context;

    private SettingsHelper() {
    }

    public static SettingsHelper getInstance() {
        if (instance == null)
            instance = new SettingsHelper();
        return instance;
    }

    public static SettingsHelper get() {
        return getInstance();
    }

    private Context context() {
        return context != null ? context : WalletApplication.context;
    }

    /**
     * Keeps the application context and applies the language to the starting screen.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity)
            applyLocale((Activity) context);
    }

    public boolean isFa() {
        return new SharedPreferencesHandler(context()).isFa();
    }

    public boolean isFarsi() {
        return isFa();
    }

    public boolean isPersian() {
        return isFa();
    }

    public boolean isPersianLocale() {
        return isFa();
    }

    public boolean isRtl() {
        return isFa();
    }

    /**
     * True in a debuggable build.
     */
    public boolean isDebugMode() {
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Sets the stored language's locale (fa or en) and its direction on the screen's resources.
     */
    public void applyLocale(Activity activity) {
        Locale locale = new Locale(isFa() ? "fa" : "en");
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (activity.getApplicationContext() != null && activity.getApplicationContext() != activity) {
            Resources appResources = activity.getApplicationContext().getResources();
            appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
        }
    }

    public void applyTo(Activity activity) {
        applyLocale(activity);
    }

    /**
     * Applies the language and its direction to a screen that comes to the front.
     */
    public void attach(Activity activity) {
        applyLocale(activity);
        if (isRtl())
            applyRtl(activity);
        else
            applyLtr(activity);
    }

    public void applyRtl(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void applyLtr(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public void setFarsi(Activity activity) {
        new SharedPreferencesHandler(activity).setLanguage(true);
        applyLocale(activity);
    }

    public void setEnglish(Activity activity) {
        new SharedPreferencesHandler(activity).setLanguage(false);
        applyLocale(activity);
    }
}
