package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds installed tools that can read or change another app's screen or memory; the payment
 * screens refuse to run beside them.
 */
public final class AppDetector {

    private static final String[][] BLOCKED_APPS = {
            {"de.robv.android.xposed.installer", "Xposed"},
            {"org.lsposed.manager", "LSPosed"},
            {"com.saurik.substrate", "Substrate"},
            {"com.cih.game_cih", "GameCIH"},
            {"org.sbtools.gamehack", "SB Game Hacker"},
            {"catch_.me_.if_.you_.can_", "Game Killer"},
            {"com.zhiliaoapp.musically.go.screenrecorder", "Screen Recorder"},
    };

    private AppDetector() {
    }

    /**
     * The name of the first blocked tool installed, or null when there is none.
     */
    public static String getBlockedAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String[] app : BLOCKED_APPS) {
            try {
                pm.getPackageInfo(app[0], 0);
                return app[1];
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public static String findSuspiciousApp(Context context) {
        return getBlockedAppName(context);
    }
}
