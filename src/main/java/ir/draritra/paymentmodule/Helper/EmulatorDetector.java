/*
 * Reports an emulator when any checked build value matches a known emulator marker; the Context
 * overload ignores its argument.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the build values emulators report.
 */
public final class EmulatorDetector {

    private EmulatorDetector() {
    }

    public static boolean isEmulator() {
        // The brand and device checks count only together, both starting with "generic"; every
        // other check alone is enough, and the first match skips the rest.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isEmulator(Context context) {
        return isEmulator();
    }
}
