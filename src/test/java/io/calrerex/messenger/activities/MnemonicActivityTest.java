/*
 * Drives the new-wallet screen end to end under Robolectric, against the test servers reached
 * through the inherited servers field. Each test saves a back-end token registered for PHONE and
 * the phone number, then taps done on the phrase screen. Where a wallet is to be stored,
 * storeUnderPin takes over: it waits for the PIN screen that the phrase screen starts for a
 * result, sets PIN 4321 there and feeds the result back. The stored account is then read from
 * WalletApplication.accountStore(), and its encrypted phrase or passphrase is decrypted with the
 * key pair loaded for that PIN.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.MnemonicType;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * A new wallet from the launch screen's 24-word choice: the phrase is shown, the account registered
 * with the back end under the signed phone, the PIN set, the wallet stored and opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MnemonicActivityTest extends ScreenTest {

    /**
     * The back end registers and records this full number; the app itself is given it without the
     * leading 98.
     */
    private static final String PHONE = "989120000003";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTwentyFourWordWalletIsRegisteredStoredUnderTheNewPinAndOpens() throws Exception {
        // Given before the screen is built, so the registration that follows done runs with this
        // token, and the kyc record checked below is expected to hold PHONE.
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber("9120000003");
        // WORD_24 asks for a 24-word phrase, which the end of the test counts.
        MnemonicActivity screen = Robolectric.buildActivity(MnemonicActivity.class,
                MnemonicActivity.Companion.newIntent(app, MnemonicType.WORD_24, false, true)).setup().get();
        tap(screen.findViewById(R.id.mnemonic_done));
        storeUnderPin(screen);

        // The PIN just set is the check the start waits for: the wallet home opens without asking it again.
        refuseQuietly("cdn.example");
        WalletActivity home = open(WalletActivity.class, waitForStarted(screen, WalletActivity.class));
        // Each intent started for a result is taken off the queue until it is empty, so a PIN
        // screen anywhere in it fails the test, not only the first one.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(home).getNextStartedActivityForResult()) != null; )
            assertNotEquals(WalletManagerActivity.class.getName(), asked.intent.getComponent().getClassName());
        String account = WalletApplication.accountStore().getActiveKey();
        assertTrue(WalletApplication.accountStore().hasStoredAccount(account));
        assertTrue(WalletApplication.accountStore().isRegistered(account));
        // The record is also the failure message, so a miss shows what the back end holds for the
        // account.
        assertTrue(servers.wallet.record("kyc", account), servers.wallet.record("kyc", account).contains(PHONE));
        // The phrase stored is the 24 words shown.
        String phrase = AccountKeys.Companion.decryptPhrase(WalletApplication.accountStore().getEncryptedSeed(account),
                AccountKeys.Companion.loadKeyPair(app, "4321"));
        // The phrase is decrypted with the key pair loaded for PIN 4321, the one storeUnderPin
        // set; a split on single spaces gives 24 parts only if each pair of words is separated by
        // exactly one space.
        assertEquals(24, phrase.split(" ").length);
    }

    @Test
    public void aPassphraseTypedTwiceIsStoredAsTyped() throws Exception {
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber("9120000003");
        // The third argument is true here, and done then leads to the passphrase dialog rather
        // than straight to registration.
        MnemonicActivity screen = open(MnemonicActivity.class, MnemonicActivity.Companion.newIntent(app, MnemonicType.WORD_12, true, true));
        tap(screen.findViewById(R.id.mnemonic_done));
        Dialog passphrase = shownDialog();
        // The same text is typed and confirmed twice, as entry and confirmation; the escape pair
        // is one character made of two UTF-16 units, so a passphrase handled unit by unit would
        // not decrypt back to the same string.
        for (int i = 0; i < 2; i++) {
            ((EditText) passphrase.findViewById(R.id.passphraseEditText)).setText("ab\uD83D\uDE00cd");
            tap(passphrase.findViewById(R.id.confirmButton));
        }
        storeUnderPin(screen);

        String account = WalletApplication.accountStore().getActiveKey();
        // Read back through the same PIN-4321 key pair, it must equal the typed text exactly.
        assertEquals("ab\uD83D\uDE00cd", AccountKeys.Companion.decryptPhrase(WalletApplication.accountStore().getAccountEncryptedPassphrase(account),
                AccountKeys.Companion.loadKeyPair(app, "4321")));
    }

    /** Waits for the account's registration, then sets the PIN 4321 on the key-store screen that it opens. */
    private void storeUnderPin(MnemonicActivity screen) throws InterruptedException {
        // peek leaves the intent on the queue so the next line can take it; idleUntil keeps
        // polling until the phrase screen has started something for a result, which happens once
        // registration is done.
        idleUntil("the account registered", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WalletManagerActivity.class.getName(), store.intent.getComponent().getClassName());
        // The PIN screen is built from the very intent the phrase screen sent, so any extras it
        // carries reach it.
        WalletManagerActivity pin = Robolectric.buildActivity(WalletManagerActivity.class, store.intent).setup().get();
        // The first pass enters the PIN and the second confirms it.
        for (int i = 0; i < 2; i++) {
            ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText("4321");
            tap(pin.findViewById(R.id.wallet_manager_confirm));
        }
        // The main looper is idled every 20 ms until the PIN screen finishes or 30 seconds pass,
        // so work posted back to it while the wallet is stored gets to run.
        long end = System.currentTimeMillis() + 30_000;
        while (!pin.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returning the PIN screen's code and result intent to the phrase screen lets it go on to
        // store the wallet and open the home that the first test checks.
        shadowOf(screen).receiveResult(store.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    @Test
    public void aPassphraseTypedTwiceDifferentlyThenCancelledStoresNothing() {
        // No token or phone number is saved here, unlike in the other tests.
        MnemonicActivity screen = open(MnemonicActivity.class, MnemonicActivity.Companion.newIntent(app, MnemonicType.WORD_12, true, true));
        tap(screen.findViewById(R.id.mnemonic_done));
        Dialog passphrase = shownDialog();
        // Two different texts: the first is the entry, the second a confirmation that does not
        // match it.
        for (String typed : new String[] {"first words", "other words"}) {
            ((EditText) passphrase.findViewById(R.id.passphraseEditText)).setText(typed);
            tap(passphrase.findViewById(R.id.confirmButton));
        }
        tap(passphrase.findViewById(R.id.cancelButton));

        // As after the mismatch alone: the user stays on the phrase to try again, and no wallet is stored.
        assertFalse(passphrase.isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.mnemonic_done).isEnabled());
        // Nothing was started for a result, so the PIN screen never opened.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // A fresh handler reads the same stored preferences, and its account list must be empty.
        assertTrue(new SharedPreferencesHandler(null).getAccountList().isEmpty());
    }
}
