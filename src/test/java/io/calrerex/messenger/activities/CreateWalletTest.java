/*
 * Drives a first wallet's creation end to end through the screens, from the wallet home to the
 * wallet home again. The setup stores a back-end token and phone, as a finished sign-up would. The
 * test then walks through the terms sheet, the phrase screen and its three-round quiz, and the PIN
 * screen. It hands the PIN screen's result back by hand, because Robolectric only records started
 * activities. It ends by checking that the key derived from the shown words is the active stored
 * account and that the back end recorded it under the phone.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/**
 * A first wallet made from the wallet home after sign-up: the terms sheet, the 12 words shown and quizzed, the account
 * registered with the back end under the signed phone, stored under a new PIN, and the wallet opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateWalletTest extends ScreenTest {

    /**
     * Full number as the back end signs it; setup saves it again without its first two digits.
     */
    private static final String PHONE = "989120000002";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedUp() {
        refuseQuietly("cdn.example");   // the new wallet's home shows the asset icons that the replacement's data names
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        // The fake wallet server registers the phone and returns the token, so the screens' later
        // back-end calls carry this user's identity.
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber("9120000002");
    }

    @Test
    public void aNewTwelveWordWalletIsRegisteredStoredAndOpened() throws Exception {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // The add-account button exists only once the home has built its account panel.
        idleUntil("add account", () -> wallet.findViewById(R.id.btn_add_account) != null);
        tap(wallet.findViewById(R.id.expand_button));
        // getGlobalVisibleRect returns true once part of the button is on screen, so this waits
        // for the expand animation before tapping.
        idleUntil("the opened panel", () -> wallet.findViewById(R.id.btn_add_account).getGlobalVisibleRect(new android.graphics.Rect()));
        tap(wallet.findViewById(R.id.btn_add_account));

        CreateAccountInfoActivity info = open(CreateAccountInfoActivity.class, waitForStarted(wallet, CreateAccountInfoActivity.class));
        tap(info.findViewById(R.id.btn_toggle_sheet));
        // Next stays disabled until the confirmation box is ticked.
        assertTrue(!info.findViewById(R.id.btn_next_step).isEnabled());
        ((CheckBox) info.findViewById(R.id.cb_confirm)).setChecked(true);
        tap(info.findViewById(R.id.btn_next_step));

        CreateAccountPhrasesActivity phrases = open(CreateAccountPhrasesActivity.class,
                waitForStarted(info, CreateAccountPhrasesActivity.class));
        List<String> words = new ArrayList<>();
        // The chip group shows numbering labels ending in "." beside each word; dropping them
        // leaves the twelve words in display order, which the quiz's 1-based numbers index into.
        for (String text : visibleTexts(phrases.findViewById(R.id.chip_mn))) if (!text.endsWith(".")) words.add(text);
        assertEquals(12, words.size());

        // The quiz asks for three words by their number; each is picked from its four choices.
        tap(phrases.findViewById(R.id.btn_register));
        // The register button opens the quiz as a dialog rather than a new screen.
        Dialog quiz = shownDialog();
        assertTrue(visibleTexts(quiz.getWindow().getDecorView()).contains(phrases.getString(R.string.show_mnemonics)));
        for (int round = 0; round < 3; round++) {
            // Takes the first run of digits in the prompt, so "Word 7" gives 7 and the answer is
            // words.get(6).
            Matcher number = Pattern.compile("\\d+").matcher(((TextView) quiz.findViewById(R.id.tv_wordNumber)).getText());
            assertTrue(number.find());
            String word = words.get(Integer.parseInt(number.group()) - 1);
            for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) {
                Button choice = quiz.findViewById(id);
                if (choice.getText().toString().equals(word)) {
                    tap(choice);
                    tap(choice);   // a second tap while the answer shows counts once
                    break;
                }
            }
            // Runs the main-thread work the dialog delays after an answer, so the next round reads
            // a fresh number.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        }
        // Three right answers in a row close the quiz.
        assertTrue(!quiz.isShowing());

        // One-element array so the lambda below can keep the intent it finds.
        ShadowActivity.IntentForResult[] store = new ShadowActivity.IntentForResult[1];
        idleUntil("the PIN screen", () -> {
            ShadowActivity.IntentForResult next = shadowOf(phrases).getNextStartedActivityForResult();
            // Other activities started for a result are passed over; only the PIN screen's intent
            // is kept.
            if (next != null && WalletManagerActivity.class.getName().equals(next.intent.getComponent().getClassName())) store[0] = next;
            return store[0] != null;
        });
        WalletManagerActivity pin = open(WalletManagerActivity.class, store[0].intent);
        // The first pass sets the PIN, the second confirms it.
        for (int i = 0; i < 2; i++) {
            ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText("1357");
            tap(pin.findViewById(R.id.wallet_manager_confirm));
        }
        idleUntil("the key stored", pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Delivers the PIN screen's result to the phrase screen as onActivityResult, which is what
        // lets it start the wallet home.
        shadowOf(phrases).receiveResult(store[0].intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        // The PIN just set is the check the start waits for: the wallet home opens without asking it again.
        WalletActivity home = open(WalletActivity.class, waitForStarted(phrases, WalletActivity.class));
        // Drains every for-result start of the new home; none may be the PIN screen.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(home).getNextStartedActivityForResult()) != null; )
            assertNotEquals(WalletManagerActivity.class.getName(), asked.intent.getComponent().getClassName());

        // Derives the key pair from the same twelve words with no passphrase at index 0; the app
        // must have stored exactly this account and made it active.
        String account = MnemonicGenerator.deriveKeyPair(String.join(" ", words).toCharArray(), null, 0).getAccountId();
        assertEquals(account, WalletApplication.accountStore().getActiveKey());
        assertTrue(WalletApplication.accountStore().hasStoredAccount(account));
        // The back end holds the account under the phone that signed it.
        assertTrue(servers.wallet.record("kyc", account), servers.wallet.record("kyc", account).contains(PHONE));
    }
}
