/*
 * Drives the PIN screen with the intents its callers build, using Robolectric: a first wallet
 * whose PIN is entered twice, a further account stored under the existing PIN, and a verify-PIN
 * check that five wrong tries lock. Each test types a PIN and presses confirm through enterPin.
 * The screen's key-store work answers later on the main looper, so each test then polls with
 * waitUntil until the screen finishes or its progress view is gone. Outcomes are read from the
 * activity's shadow result code and result intent, and from the application's account store, user
 * session and shared preferences.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.util.function.BooleanSupplier;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import security.crypto.AndroidKeyStoreStandIn;

/**
 * The PIN and key-store screen as its callers start it: the first wallet's PIN set twice and the
 * account stored under it, then the PIN check that signing and the resume gate ask for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletManagerActivityTest {

    /**
     * The Robolectric application, used both to build the screen's intents and to read the
     * expected string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the install happens before any screen in that test is built.
     */
    @Before
    public void keyStore() {
        AndroidKeyStoreStandIn.install();
    }

    /**
     * Sets the text and clicks confirm directly with performClick. Any key-store answer arrives
     * later, so callers follow this with waitUntil.
     */
    private static void enterPin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.wallet_manager_pin)).setText(pin);
        screen.findViewById(R.id.wallet_manager_confirm).performClick();
    }

    /**
     * The screen's message line; after a refused PIN, the tests expect R.string.pin_wrong here.
     */
    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.wallet_manager_message)).getText().toString();
    }

    /**
     * The key store work runs off the main thread and posts its answer back to it.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 30 seconds. Each pass runs the tasks posted to
        // Robolectric's paused main looper so far; without idle() a posted answer would never run.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails with "timed out" instead of letting
        // the test go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The screen counts as settled once its progress view is GONE. The tests use this after a
     * wrong PIN, because then the screen stays open and never finishes.
     */
    private static boolean idle(Activity screen) {
        return screen.findViewById(R.id.wallet_manager_progress).getVisibility() == View.GONE;
    }

    @Test
    public void theFirstWalletGetsANewPinAndThatPinOpensItsPhrase() throws Exception {
        String mnemonic = MnemonicGenerator.generate();
        // The id the first wallet should get: key pair index 0 derived from the phrase with no
        // passphrase (null), as passed to createFirstWalletIntent below.
        String accountId = MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), null, 0).getAccountId();

        Intent create = WalletManagerActivity.Companion.createFirstWalletIntent(app, mnemonic, null, true);
        WalletManagerActivity screen = Robolectric.buildActivity(WalletManagerActivity.class, create).setup().get();
        // The first entry only moves the screen to its repeat step, titled pin_repeat_title. The
        // second, matching entry stores the account and finishes with RESULT_OK.
        enterPin(screen, "2468");
        assertEquals(app.getString(R.string.pin_repeat_title),
                ((TextView) screen.findViewById(R.id.wallet_manager_title)).getText().toString());
        enterPin(screen, "2468");
        waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(accountId, WalletApplication.accountStore().getActiveKey());
        assertTrue(WalletApplication.accountStore().hasStoredAccount(accountId));
        assertFalse(WalletApplication.Companion.getPinCheckPending());   // the PIN just set is the check the start waits for

        // A later PIN check: a wrong PIN is refused, the right one returns the account's phrase (and is the pending check).
        WalletApplication.getUserSession().setPin(null);
        // Clearing the session PIN and raising the pending flag sets up a fresh check, so the next
        // screen must verify the PIN and then clear the flag again.
        WalletApplication.Companion.setPinCheckPending(true);
        WalletManagerActivity check = Robolectric.buildActivity(WalletManagerActivity.class,
                WalletManagerActivity.Companion.intentFor(app)).setup().get();
        // 1357 is not the PIN set above, so the check reports pin_wrong and stays open for another
        // try.
        enterPin(check, "1357");
        waitUntil(() -> idle(check));
        assertEquals(app.getString(R.string.pin_wrong), message(check));
        assertFalse(check.isFinishing());

        // The right PIN finishes the screen with RESULT_OK, returns the stored phrase in the
        // result intent and keeps 2468 in the session.
        enterPin(check, "2468");
        waitUntil(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(mnemonic, WalletManagerActivity.Companion.getMnemonic(shadowOf(check).getResultIntent()));
        assertEquals("2468", WalletApplication.getUserSession().getPin());
        assertFalse(WalletApplication.Companion.getPinCheckPending());
    }

    @Test
    public void aFurtherAccountIsStoredUnderTheExistingPin() throws Exception {
        // An existing first wallet under PIN 1111, made with the same two-entry flow as the test
        // above.
        String first = MnemonicGenerator.generate();
        WalletManagerActivity screen = Robolectric.buildActivity(WalletManagerActivity.class,
                WalletManagerActivity.Companion.createFirstWalletIntent(app, first, null, true)).setup().get();
        enterPin(screen, "1111");
        enterPin(screen, "1111");
        waitUntil(screen::isFinishing);

        String second = MnemonicGenerator.generate();
        // The second account derives index 0 with the passphrase "extra", the same passphrase
        // handed to createSecondIntent.
        String secondId = MnemonicGenerator.deriveKeyPair(second.toCharArray(), "extra".toCharArray(), 0).getAccountId();
        WalletManagerActivity add = Robolectric.buildActivity(WalletManagerActivity.class,
                WalletManagerActivity.Companion.createSecondIntent(app, second, "extra", true)).setup().get();
        // Adding an account asks once for the existing PIN (pin_enter_title), not for a new PIN
        // entered twice.
        assertEquals(app.getString(R.string.pin_enter_title),
                ((TextView) add.findViewById(R.id.wallet_manager_title)).getText().toString());
        // 2222 differs from the stored 1111, so the screen refuses it and stays open.
        enterPin(add, "2222");
        waitUntil(() -> idle(add));
        assertEquals(app.getString(R.string.pin_wrong), message(add));

        enterPin(add, "1111");
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Under the right PIN, the new account becomes the active key and the saved list holds
        // both accounts.
        assertEquals(secondId, WalletApplication.accountStore().getActiveKey());
        assertEquals(2, new SharedPreferencesHandler(null).getAccountList().size());
    }

    @Test
    public void fiveWrongPinsStartTheTimedLock() throws Exception {
        WalletManagerActivity check = Robolectric.buildActivity(WalletManagerActivity.class,
                WalletManagerActivity.Companion.getVerifyPinIntent(app)).setup().get();
        // Five refused entries of 9999, waiting after each until the progress view is gone.
        for (int i = 0; i < 5; i++) {
            enterPin(check, "9999");
            waitUntil(() -> idle(check));
        }
        // After the fifth refusal the screen cancels itself and saves a lock start time greater
        // than zero.
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertTrue(new SharedPreferencesHandler(null).getStartLockTime().compareTo(BigInteger.ZERO) > 0);

        // While the lock runs the PIN screen closes at once, cancelled.
        WalletManagerActivity locked = Robolectric.buildActivity(WalletManagerActivity.class,
                WalletManagerActivity.Companion.getVerifyPinIntent(app)).setup().get();
        // isFinishing is read straight after setup(), so the screen closes while it is being
        // created, before any PIN can be typed.
        assertTrue(locked.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locked).getResultCode());
    }
}
