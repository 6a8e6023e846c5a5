/*
 * Makes the activity's content draw under a transparent status bar, using the translucent-status
 * window flag on API 19–20 and a transparent status bar colour on API 21 and later.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

  public static void setupStatusBar(Activity activity) {
    if ( Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21 ) {
      setTranslucentFlag(activity, true);
    }

    if ( Build.VERSION.SDK_INT >= 19 ) {
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    if ( Build.VERSION.SDK_INT >= 21 ) {
      // Cleared here so the colour set next controls the bar instead of the translucent overlay.
      setTranslucentFlag(activity, false);
      activity.getWindow().setStatusBarColor(0x00000000);
    }
  }

  private static void setTranslucentFlag(Activity activity, boolean statusBarTranslucent) {
    Window window = activity.getWindow();
    WindowManager.LayoutParams winParams = window.getAttributes();

    if (statusBarTranslucent) {
      winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    } else {
      winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }
    // Changed flags only take effect once the attributes are written back to the window.
    window.setAttributes(winParams);
  }
}
