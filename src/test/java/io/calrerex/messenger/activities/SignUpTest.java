package io.calrerex.messenger.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;


import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.views.MyEditText;

/**
 * Signing up with the phone: the number is registered, the code sent by SMS is typed, the token is
 * kept, and a new user names an inviter (the wallet opens) or skips that step; against the wallet
 * back-end replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SignUpTest extends ScreenTest {

    private static Intent nextStarted(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 750 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("no screen was opened", next);
        return next;
    }

    /** Registers the phone and types the code sent to it; answers the verify screen, which then asks a new user for an inviter. */
    private VerifyDeviceActivity registerAndVerify() throws Exception {
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        ((MyEditText) phone.findViewById(R.id.phoneInput)).setText("09121234567");
        assertFalse(phone.findViewById(R.id.continueButton).isEnabled());   // not before the terms are ticked
        CheckBox agree = phone.findViewById(R.id.agreeCheckBox);
        assertEquals(phone.getString(R.string.i_agree), agree.getText().toString());   // the sentence with its links stands above
        tap(agree);
        tap(phone.findViewById(R.id.continueButton));

        Intent verify = nextStarted(phone);
        assertEquals(VerifyDeviceActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("989121234567", verify.getStringExtra("PHONE"));

        VerifyDeviceActivity code = Robolectric.buildActivity(VerifyDeviceActivity.class, verify).setup().get();
        // Six digits send the code as soon as they are typed.
        ((MyEditText) code.findViewById(R.id.codeInput)).setText(servers.wallet.codeFor("989121234567"));
        idleUntil("the referral dialog", () -> shownDialog() != null && shownDialog().isShowing());
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        assertEquals(40, memory.loadTokenReal().length());
        assertEquals("9121234567", memory.loadPhoneNumber());
        return code;
    }

    @Test
    public void theInvitersPhoneOpensTheWalletAndTheInviterHearsOfIt() throws Exception {
        servers.wallet.register("989120000009");
        VerifyDeviceActivity code = registerAndVerify();
        Dialog referral = shownDialog();
        ((MyEditText) referral.findViewById(R.id.referralInput)).setText("09120000009");
        tap(referral.findViewById(R.id.confirmButton));

        Intent wallet = nextStarted(code);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(code.isFinishing());
        assertTrue(servers.wallet.records("notifications", "989120000009").contains("989121234567 joined"));
    }

    @Test
    public void theCodeArrivesInLatinDigitsAfterALauncherStart() throws Exception {
        new SharedPreferencesHandler(null).saveFireBaseToken("push-token");
        waitForStarted(open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)), SplashScreenActivity.class);
        assertEquals("fa", Locale.getDefault().getLanguage());
        registerAndVerify();
        assertTrue(servers.wallet.codeFor("989121234567"), servers.wallet.codeFor("989121234567").matches("[0-9]{6}"));
    }

    @Test
    public void skippingTheReferralGoesToTheWalletChoice() throws Exception {
        VerifyDeviceActivity code = registerAndVerify();
        tap(shownDialog().findViewById(R.id.backButton));

        assertEquals(LaunchActivity.class.getName(), nextStarted(code).getComponent().getClassName());
    }
}
