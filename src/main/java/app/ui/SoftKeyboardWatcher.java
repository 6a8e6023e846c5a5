/*
 * Reports whether the soft keyboard is shown by comparing the root view's height with the visible
 * window frame on each layout pass; watchers are stored per listener so unregister can find and
 * detach them.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

  private static HashMap<SoftKeyboardListener, SoftKeyboardWatcher> listeners = new HashMap<>();

  private Boolean lastState;
  private SoftKeyboardListener callback;
  private float density;
  private View rootView;

  public static void unregister(SoftKeyboardListener callback) {
    if (listeners.containsKey(callback)) {
      listeners.get(callback).detach();
      listeners.remove(callback);
    }
  }

  private void detach() {
    callback = null;

    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }

  @Override
  public void onGlobalLayout() {

    Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);

    // E.g. root 1920 px, visible frame 1100 px, density 2.0: the 820 px gap is 410 dp, over 200,
    // so the keyboard counts as shown.
    int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

    float dp = heightDiff / density;

    final boolean state = dp > 200;

    // lastState starts null, so the first pass always reports.
    if (callback != null && (lastState == null || state != lastState)) {
      lastState = state;
      callback.onToggleSoftKeyboard(state);
    }
  }

  public interface SoftKeyboardListener {
    void onToggleSoftKeyboard(boolean state);
  }
}
