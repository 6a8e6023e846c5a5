package io.calrerex.messenger.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The wallet home as sign-up leaves it (a stored account, a login token): the account's balance from Horizon in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class WalletHomeTest extends ScreenTest {

    @Test
    public void theHomeListShowsTheAccountsBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        String account = signedIn("989120000003", MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber("9120000003");
        servers.horizonLive.createAccount(account, "250.5");

        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains("250.5000000"));
        List<String> texts = visibleTexts(wallet.findViewById(R.id.content_container));
        // The native row under the PMN code, with its rial value at the back end's rate (1,000 a token).
        assertTrue(texts.toString(), texts.indexOf("PMN") == texts.indexOf("250.5000000") - 1);
        assertTrue(texts.toString(), texts.contains("250,500 ریال"));
    }
}
