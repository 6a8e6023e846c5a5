/*
 * Inflates each file in src/main/res/layout under AppTheme, finding its resource id by reflection
 * on R.layout. It collects failures instead of stopping at the first, so one assertion lists them
 * all. Each inflated tree is then walked for buttons with an id whose text is "OK" or repeats
 * their multi-word id.
 */
package io.calrerex.messenger;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app (src/main/res/layout) inflates under the app's theme: a missing view class or a wrong attribute fails here; no button, check box or radio button reads "OK" or its own id. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        for (String file : new File("src/main/res/layout").list()) {
            String layout = file.replace(".xml", "");
            try {
                // Inflating against a FrameLayout parent without attaching gives the root layout
                // params from that parent.
                wordsOf(inflater.inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(activity), false), layout, failed);
            } catch (RuntimeException e) {
                // Inflation errors wrap the underlying exception, so the deepest cause is the one
                // reported.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(layout + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    private static void wordsOf(View view, String layout, List<String> failed) {
        // Only views with an id are checked; CheckBox and RadioButton are Button subclasses, so
        // they are covered too.
        if (view instanceof Button && view.getId() != View.NO_ID) {
            String text = ((Button) view).getText().toString();
            String id = view.getResources().getResourceEntryName(view.getId());
            // For example, "btn_saveWallet" becomes "btn save Wallet", so the text "Btn Save
            // Wallet" matches when case is ignored.
            String idWords = id.replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' ');   // a one-word id such as "restart" may say what it does
            // && binds tighter than ||, so "OK" fails on its own, while an id match also needs a
            // space in idWords.
            if (text.equals("OK") || idWords.contains(" ") && text.equalsIgnoreCase(idWords)) {
                failed.add(layout + ": " + id + " reads \"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wordsOf(((ViewGroup) view).getChildAt(i), layout, failed);
            }
        }
    }
}
