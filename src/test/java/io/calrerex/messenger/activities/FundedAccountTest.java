package io.calrerex.messenger.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import security.crypto.AndroidKeyStoreStandIn;

/** A signed-up user with one stored account (PIN 5555) funded on the live ledger; the wallet home loads it. */
abstract class FundedAccountTest extends ScreenTest {
    static final String PHONE = "989120000077";
    final Application app = RuntimeEnvironment.getApplication();
    String account;

    @Before
    public void signUp() throws Exception {
        refuseQuietly("cdn.example");
        AndroidKeyStoreStandIn.install();
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber(PHONE.substring(2));
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        WalletApplication.Companion.setPinCheckPending(false);
        account = WalletApplication.accountStore().getActiveKey();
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
        String pinScreen = WalletManagerActivity.class.getName();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        idleUntil("the PIN screen", () -> {
            ShadowActivity.IntentForResult n = shadowOf(screen).getNextStartedActivityForResult();
            if (n != null && n.intent.getComponent() != null && pinScreen.equals(n.intent.getComponent().getClassName())) next[0] = n;
            return next[0] != null;
        });
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && pinScreen.equals(started.getComponent().getClassName())) break;
        }
        WalletManagerActivity pin = Robolectric.buildActivity(WalletManagerActivity.class, next[0].intent).setup().get();
        ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText("5555");
        pin.findViewById(R.id.wallet_manager_confirm).performClick();
        idleUntil("the PIN check", pin::isFinishing);
        shadowOf(screen).receiveResult(next[0].intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        idleUntil("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    static void click(android.view.View root, int id) {
        android.view.View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }
}
