/*
 * Reports root when the build tags include "test-keys" or any listed su path exists; the Context
 * overload ignores its argument.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by a test-keys build or an su binary in the usual places.
 */
public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    private RootDetector() {
    }

    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Null tags skip this check rather than failing; the path loop then stops at the first
        // file found.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRooted(Context context) {
        return isRooted();
    }
}
