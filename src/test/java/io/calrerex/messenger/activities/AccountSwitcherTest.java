/*
 * Drives an account switch end to end: two accounts are created with the same PIN and each is
 * funded on the fake Horizon server, then the wallet opens on the later one. The test opens the
 * account sheet, checks which row carries the in-use mark, and taps the earlier account's row.
 * That tap must make the earlier key the store's active key and relaunch WalletActivity showing
 * it. The screen helpers (open, idleUntil, tap, visibleTexts, waitForStarted) and the fake servers
 * come from ScreenTest.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The wallet's account sheet: a tap on the other stored account makes it current and the wallet restarts on it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountSwitcherTest extends ScreenTest {

    @Test
    public void theSheetSwitchesToTheOtherAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        // Registers a phone number on the fake wallet server and stores the token it returns as
        // the app's real token.
        new SharedPreferencesHandler(null).saveTokenReal(servers.wallet.register("989120000004"));
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        // Each createAccount call leaves the new account active, so reading the active key
        // straight after it captures that account's key.
        String first = WalletApplication.accountStore().getActiveKey();
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        // The second account stays active, which is why the wallet below opens on it and the first
        // account is the one to switch to.
        String second = WalletApplication.accountStore().getActiveKey();
        WalletApplication.Companion.setPinCheckPending(false);
        servers.horizonLive.createAccount(first, "10");
        servers.horizonLive.createAccount(second, "10");

        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the account row", () -> wallet.findViewById(R.id.lin_show) != null);
        // The home row shows a key's first eight characters and "..."; a key starting GABCDEFG
        // reads "GABCDEFG...".
        assertTrue(visibleTexts(wallet.findViewById(R.id.content_container)).contains(second.substring(0, 8) + "..."));
        tap(wallet.findViewById(R.id.lin_show));
        RecyclerView accounts = wallet.findViewById(R.id.curAccounts);
        idleUntil("the account sheet", () -> accounts.getChildCount() == 2);

        // Sheet rows mask a key as its first four characters, six asterisks and its last four,
        // e.g. "GABC******WXYZ".
        String firstMasked = first.substring(0, 4) + "******" + first.substring(first.length() - 4);
        View row = null;
        // If no row shows the masked first key, row stays null and the getDrawable check below
        // throws a NullPointerException.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (visibleTexts(accounts.getChildAt(i)).contains(firstMasked)) row = accounts.getChildAt(i);
        }
        // Only the current account's row carries the in-use mark, a picture; no row reads "in use".
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View each = accounts.getChildAt(i);
            // With two rows, each != row holds only for the second account's row, so the mark must
            // show there and be hidden on the first's.
            assertEquals(each != row, each.findViewById(R.id.cb_current).isShown());
            assertFalse(visibleTexts(each).contains(wallet.getString(R.string.current_account)));
        }
        assertNotNull(((ImageView) row.findViewById(R.id.cb_current)).getDrawable());
        tap(row);

        // The active key changes at the tap itself, before any restarted activity is opened.
        assertEquals(first, WalletApplication.accountStore().getActiveKey());
        // waitForStarted returns the intent the old wallet launched, and the new instance is built
        // from that intent.
        WalletActivity restarted = open(WalletActivity.class, waitForStarted(wallet, WalletActivity.class));
        idleUntil("the other account", () -> visibleTexts(restarted.findViewById(R.id.content_container)).contains(first.substring(0, 8) + "..."));
    }
}
