package io.calrerex.messenger.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** A signed-up user with one stored account (PIN 5555) funded on the live ledger; the wallet home loads it. */
abstract class FundedAccountTest extends ScreenTest {
    static final String PHONE = "989120000077";
    final Application app = RuntimeEnvironment.getApplication();
    String account;

    @Before
    public void signUp() throws Exception {
        refuseQuietly("cdn.example");
        account = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber(PHONE.substring(2));
        servers.horizonLive.createAccount(account, "100000");
    }

    /** The wallet home, once its balance has loaded (the reserve and balances the other screens read). */
    WalletActivity home() {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the balance", () -> WalletApplication.getUserSession().getMinimumBalance() != null);
        return wallet;
    }

    static <T extends Activity> T openFrom(Activity from, Class<T> screen) {
        return open(screen, waitForStarted(from, screen));
    }

    /** Answers the PIN screen that the screen opened for a result with the PIN typed in. */
    static void enterPin(Activity screen) {
        givePin(screen, "5555");
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        idleUntil("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
