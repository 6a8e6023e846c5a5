/*
 * Tests recovering a stored wallet on the recovery screen from a secret key or a typed phrase, and
 * the launch screen's recover dialog that leads there. Before each test, a back-end token for
 * PHONE and the phone number are saved. A recovery taps recover, waits in nextForResult for the
 * PIN screen started for a result, sets PIN 8642 there in storeUnderNewPin and returns its result.
 * The screen then opens the wallet home, and the account store holds the recovered account, which
 * must already exist on the live Horizon replacement.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * Recovering a wallet from its secret key, as the launch screen's backup file opens it: the account is
 * looked up, registered with the back end, stored under a new PIN and opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecoverAccountTest extends ScreenTest {

    /**
     * The back end records this full number; the app is given it without the leading 98.
     */
    private static final String PHONE = "989120000001";

    private final Application app = RuntimeEnvironment.getApplication();
    @Before
    public void setUp() {
        // Saved before each test, so every recovery registers under PHONE.
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber("9120000001");
    }

    /**
     * Polls up to 500 times for a screen started for a result, idling the main looper and sleeping
     * 20 ms between misses (about ten seconds), and fails if none appears.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity screen) throws InterruptedException {
        ShadowActivity.IntentForResult next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivityForResult();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("no screen was opened", next);
        return next;
    }

    /** Clicks recover, sets the PIN on the key-store screen that the recovery opens, and hands its answer back. */
    private static void storeUnderNewPin(RecoverAccountActivity recover) throws InterruptedException {
        // Recovery looks up the account and registers it before it opens the PIN screen, so the
        // wait below covers that work.
        tap(recover.findViewById(R.id.btnRecover));
        ShadowActivity.IntentForResult store = nextForResult(recover);
        assertEquals(WalletManagerActivity.class.getName(), store.intent.getComponent().getClassName());

        WalletManagerActivity pin = Robolectric.buildActivity(WalletManagerActivity.class, store.intent).setup().get();
        // Entry, then confirmation, of 8642.
        for (int i = 0; i < 2; i++) {
            ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText("8642");
            tap(pin.findViewById(R.id.wallet_manager_confirm));
        }
        // Up to 1500 passes of 20 ms, about thirty seconds, for the PIN screen to store the wallet
        // and finish.
        for (int i = 0; i < 1500 && !pin.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only an OK result is passed back; a cancel fails here rather than leaving the recovery
        // waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        shadowOf(recover).receiveResult(store.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
    }

    @Test
    public void aSecretKeyFromABackupIsRecoveredUnderANewPin() throws Exception {
        org.stellar.sdk.KeyPair pair = org.stellar.sdk.KeyPair.random();
        // getSecretSeed returns characters, turned here into the String that the recovery intent
        // takes.
        String secret = new String(pair.getSecretSeed());
        // Funded on the live ledger so that the lookup finds the account.
        servers.horizonLive.createAccount(pair.getAccountId(), "100");

        // The secret travels in the intent, as when the backup file opens the screen.
        RecoverAccountActivity recover = Robolectric.buildActivity(RecoverAccountActivity.class,
                RecoverAccountActivity.Companion.newIntent(app, false, secret, null)).setup().get();
        // The backup's secret reaches the secret page once the pages exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(secret, ((EditText) recover.findViewById(R.id.secret_editText)).getText().toString());

        storeUnderNewPin(recover);
        // After the OK result, the recovery starts the wallet home, and the recovered account
        // becomes the active, stored and active-flagged one.
        assertEquals(WalletActivity.class.getName(),
                shadowOf(recover).getNextStartedActivity().getComponent().getClassName());
        assertEquals(pair.getAccountId(), WalletApplication.accountStore().getActiveKey());
        assertTrue(WalletApplication.accountStore().hasStoredAccount(pair.getAccountId()));
        assertTrue(WalletApplication.accountStore().isActive(pair.getAccountId()));
    }

    @Test
    public void theLaunchScreensRecoverDialogOffersItsThreeWaysOnly() {
        LaunchActivity launch = open(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        tap(launch.findViewById(R.id.recoverWalletButton));
        Dialog dialog = shownDialog();
        // The Sejam dialog of the KYC screens shares this layout; here it shows the three ways of recovering alone.
        assertEquals(List.of(launch.getString(R.string.recover_wallet), launch.getString(R.string.recover_from_phrase),
                        launch.getString(R.string.recover_from_seed), launch.getString(R.string.recover_from_file)),
                visibleTexts(dialog.getWindow().getDecorView()));
        // This id belongs to the layout shared with the Sejam dialog; here its button opens the
        // recovery screen, which then shows page 1.
        tap(dialog.findViewById(R.id.btn_add_sejam));
        RecoverAccountActivity recover = open(RecoverAccountActivity.class, waitForStarted(launch, RecoverAccountActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((ViewPager) recover.findViewById(R.id.recover_viewpager)).getCurrentItem());
    }

    @Test
    public void recoveringFromTheSecretKeyOpensTheSecretPage() {
        // With false and no secret, the pager stays on page 0, the secret page.
        RecoverAccountActivity recover = Robolectric.buildActivity(RecoverAccountActivity.class,
                RecoverAccountActivity.Companion.newIntent(app, false, null, null)).setup().get();
        assertEquals(0, ((ViewPager) recover.findViewById(R.id.recover_viewpager)).getCurrentItem());
    }

    // SEP-0005 test vector 1: the phrase's account m/44'/148'/0'.
    private static final String ACCOUNT = "GDRXE2BQUC3AZNPVFSCEZ76NJ3WWL25FYFK6RGZGIEKWE4SOOHSUJUJ6";

    @Test
    public void aTypedPhraseRecoversTheAccountItDerives() throws Exception {
        // The phrase derives ACCOUNT, which recoverFrom funded; the kyc record ties it to PHONE.
        RecoverAccountActivity recover = recoverFrom("illness spike retreat truth genius clock brain pass fit cave bargain toe");

        assertEquals(WalletActivity.class.getName(),
                shadowOf(recover).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ACCOUNT, WalletApplication.accountStore().getActiveKey());
        assertTrue(WalletApplication.accountStore().hasStoredAccount(ACCOUNT));
        assertTrue(servers.wallet.record("kyc", ACCOUNT).contains(PHONE));
    }

    @Test
    public void aPhraseTypedWithExtraSpacesRecoversTheSameAccount() throws Exception {
        // Leading, doubled and trailing spaces are ignored: the same twelve words give the same
        // account.
        recoverFrom(" illness spike retreat truth  genius clock brain pass fit cave bargain toe ");
        assertEquals(ACCOUNT, WalletApplication.accountStore().getActiveKey());
    }

    /** Types the phrase on the recovery screen, its account being on the network, and stores it under a new PIN. */
    private RecoverAccountActivity recoverFrom(String phrase) throws Exception {
        // Funded first because recovery looks the account up on the network.
        servers.horizonLive.createAccount(ACCOUNT, "100");
        // With true as the second argument, the screen is opened for a typed phrase.
        RecoverAccountActivity recover = Robolectric.buildActivity(RecoverAccountActivity.class,
                RecoverAccountActivity.Companion.newIntent(app, true, null, null)).setup().get();
        // Two seconds of main-looper time let the pages be built before the phrase field is typed
        // into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) recover.findViewById(R.id.mnemonic_editText)).setText(phrase);
        storeUnderNewPin(recover);
        return recover;
    }
}
