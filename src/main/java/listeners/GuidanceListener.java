/*
 * Callback that receives two views: the first and the last to guide through.
 */
package listeners;

import android.view.View;

public interface GuidanceListener {
    void showGuidance(View first, View last);
}
