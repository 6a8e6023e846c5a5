package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/**
 * The app started on the test network, as the network switch's restart leaves it: the receive screen's faucet, then
 * the test network's home. The app's Retrofit client reads its base URL once a process, so this class runs in a
 * Robolectric sandbox of its own (its instrumented packages differ from the other tests'), whose classes start afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "app.network")
public class TestNetworkHomeTest extends ScreenTest {

    @Test
    public void theFaucetFundsTheTestAccountAndItsHomeShowsTheBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        String me = signedIn("989120000032", MnemonicGenerator.generate(), "4321");
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.savePhoneNumber("9120000032");
        memory.changeNetwork(memory.TEST);
        ReceiveActivity receive = open(ReceiveActivity.class, ReceiveActivity.Companion.createIntent(app, true));
        tap(receive.findViewById(R.id.btn_request_for_test_network));
        WalletActivity home = open(WalletActivity.class, waitForStarted(receive, WalletActivity.class));
        assertEquals("10000.0000000", SendScreens.nativeBalance(servers.horizonTest, me));
        // The home asks the test host for its asset list with the test token, which nothing in the app saves.
        idleUntil("the test balance", () -> visibleTexts(home.findViewById(R.id.content_container)).contains("10000.0000000"));
    }
}
