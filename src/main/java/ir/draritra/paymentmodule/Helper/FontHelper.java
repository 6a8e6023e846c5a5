/*
 * Loads the two typefaces lazily on first request and keeps them in static fields for the life of
 * the process. Every role-named getter maps onto one of the same two faces, regular or bold, so
 * changing a face changes every role that uses it.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The payment module's typefaces, loaded once from the app's assets and shared: the light face for
 * text, labels and keypads, the bold face for titles and icons.
 */
public final class FontHelper {

    private static Typeface regular;
    private static Typeface bold;

    private FontHelper() {
    }

    public static Typeface getRegularFont(Context context) {
        // The fallback is cached too, so a missing asset is not retried on later calls.
        if (regular == null) {
            regular = load(context, "fonts/iran_light.ttf", Typeface.DEFAULT);
        }
        return regular;
    }

    public static Typeface getBoldFont(Context context) {
        if (bold == null) {
            bold = load(context, "fonts/iran_bold.ttf", Typeface.DEFAULT_BOLD);
        }
        return bold;
    }

    public static Typeface getTypeface(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getTextTypeface(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getLabelTypeface(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getSecondaryTypeface(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getKeypadTypeface(Context context) {
        return getRegularFont(context);
    }

    public static Typeface getPrimaryTypeface(Context context) {
        return getBoldFont(context);
    }

    public static Typeface getIconTypeface(Context context) {
        return getBoldFont(context);
    }

    private static Typeface load(Context context, String path, Typeface fallback) {
        // createFromAsset throws a RuntimeException when the asset cannot be read; that is caught
        // and the platform default face is returned instead.
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
