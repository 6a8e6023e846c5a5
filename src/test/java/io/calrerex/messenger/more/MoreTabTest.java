/*
 * Checks the language choice on the wallet's More tab for a signed-in phone whose account is
 * funded on the ledger. The wallet is built through an ActivityController, and choose() reads the
 * activity through controller.get() at every step rather than keeping one instance. choose() taps
 * the More tab, waits for the language button, taps it, then waits until that button is gone
 * before returning the activity. The test picks English and then Persian. After each pick it
 * checks the stored preference, the bottom bar's words and the layout direction.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.WalletActivity;

/** The wallet's More tab: the language choice, after which the screen comes back with that language's strings and direction. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreTabTest extends MoreTest {

    /** The words the bottom bar shows: every tab its own. */
    private static List<String> tabWords(WalletActivity wallet) {
        // The words come in the order visibleTexts gives for the bar's views.
        return visibleTexts(wallet.findViewById(R.id.bottom_navigation_bar));
    }

    private static WalletActivity choose(ActivityController<WalletActivity> controller, int button) {
        tapTab(controller.get(), R.id.nav_more);
        // The language buttons exist only once the More tab's content is in place, so the tap
        // waits for them.
        idleUntil("the More tab", () -> controller.get().findViewById(button) != null);
        tap(controller.get().findViewById(button));
        // The button vanishing marks the screen coming back after the choice; asserting earlier
        // would read the old screen.
        idleUntil("the screen again", () -> controller.get().findViewById(button) == null);
        return controller.get();
    }

    @Test
    public void theLanguageChoiceSwitchesStringsAndDirection() {
        refuseQuietly("cdn.example");
        signIn("09120000241", "20");
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class, new Intent(app, WalletActivity.class)).setup();
        // A fresh sign-in starts in Persian, so the first choice is English.
        assertTrue(memory.isFa());

        WalletActivity english = choose(controller, R.id.englishButton);
        assertFalse(memory.isFa());
        assertEquals(List.of("Wallet", "OTC", "DApps", "More"), tabWords(english));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getResources().getConfiguration().getLayoutDirection());

        WalletActivity persian = choose(controller, R.id.persianButton);
        assertTrue(memory.isFa());
        // Persian strings and the right-to-left direction are both checked after the switch back,
        // so a half-applied change fails.
        assertEquals(List.of("بیشتر", "دپ‌ها", "فرابورس", "کیف پول"), tabWords(persian));
        assertEquals(View.LAYOUT_DIRECTION_RTL, persian.getResources().getConfiguration().getLayoutDirection());
    }
}
