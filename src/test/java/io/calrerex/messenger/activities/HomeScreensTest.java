/*
 * Checks two wallet-shell screens. The web page screen is built from its own intent factory, and
 * the test asserts its title and the URL its WebView loaded. The More tab must show the settings
 * fragment, and tapping English must turn off the Persian flag that is on by default.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.fragments.SettingsFragment;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/** The wallet shell's More tab (language) and the web page screen that ~50 links open. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeScreensTest extends ScreenTest {

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        // Points at the local test server so no outside site is loaded.
        String url = servers.url() + "/help";
        Intent intent = WebViewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "Guide", url);
        WebViewActivity screen = open(WebViewActivity.class, intent);
        assertEquals("Guide", ((TextView) screen.findViewById(R.id.webViewTitle)).getText().toString());
        // Robolectric's WebView records the last URL instead of fetching it.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moreTabSwitchesLanguage() {
        WalletActivity screen = open(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class));
        tapTab(screen, R.id.nav_more);
        // The tab swaps fragments asynchronously, so this waits for the settings fragment in the
        // content container.
        idleUntil("settings", () -> screen.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof SettingsFragment);
        assertTrue(visibleTexts(screen.findViewById(R.id.content_container)).contains(screen.getString(R.string.language_english)));

        // Persian is the language until one is chosen.
        assertTrue(new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).isFa());
        tap(screen.findViewById(R.id.englishButton));
        // Runs the posted work of the tap so the stored language flag is written before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).isFa());
    }
}
