/*
 * Checks the PIN gate that screens of a stored wallet raise. Before each test a wallet is stored
 * under PIN 5555, the session PIN is cleared and a check is marked pending, so
 * CreateAccountInfoActivity starts WalletManagerActivity for a result as it comes up. The tests
 * answer that request with a cancel, with or without a running lock, or advance the main looper's
 * clock to see when a check is asked again.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.time.Duration;

import app.ui.AccountKeys;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import security.crypto.AndroidKeyStoreStandIn;

/**
 * The PIN asked again when a screen of a stored wallet comes to the front: a cancelled check closes
 * the app, or opens the timed lock while one runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PinGateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storedWallet() {
        // Installed before createAccount, which stores the wallet's keys through it.
        AndroidKeyStoreStandIn.install();
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        WalletApplication.getUserSession().setPin(null);
        WalletApplication.Companion.setPinCheckPending(true);
    }

    /**
     * Takes the next screen started for a result and fails unless it is the PIN screen.
     */
    private ShadowActivity.IntentForResult pinCheckOf(Activity screen) {
        ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WalletManagerActivity.class.getName(), check.intent.getComponent().getClassName());
        return check;
    }

    @Test
    public void aCancelledPinCheckClosesTheApp() {
        CreateAccountInfoActivity screen = Robolectric.buildActivity(CreateAccountInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult check = pinCheckOf(screen);

        shadowOf(screen).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertEquals(KillerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledPinCheckDuringTheLockOpensTheLockScreen() {
        CreateAccountInfoActivity screen = Robolectric.buildActivity(CreateAccountInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult check = pinCheckOf(screen);

        // A lock start time of now makes the lock count as running when the cancel arrives.
        new SharedPreferencesHandler(null).setStartLockTime(BigInteger.valueOf(System.currentTimeMillis()));
        shadowOf(screen).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertEquals(LockActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen also closes itself behind the lock screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOpenScreenAsksForThePinAgainTenMinutesAfterItsResume() {
        // With the PIN given and nothing pending, opening the screen asks for nothing.
        WalletApplication.getUserSession().setPin("5555");
        WalletApplication.Companion.setPinCheckPending(false);
        CreateAccountInfoActivity screen = Robolectric.buildActivity(CreateAccountInfoActivity.class).setup().get();

        // Nine minutes of main-looper time pass without a check; one more minute, reaching ten
        // from the resume, brings the PIN screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        pinCheckOf(screen);
    }
}
