/*
 * Exercises the network switch screen and what its saved choice changes elsewhere. The before step
 * stores a wallet under PIN 5555 and clears the pending PIN check so that screens open straight
 * away. Tests tap the screen's test and live entries, which write the choice through
 * SharedPreferencesHandler, and read it back with memory.getNetwork(). The second test signs and
 * submits a transaction through HorizonClient and checks which Horizon replacement received it;
 * the third compares the balances stored per network for one account.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.stellar.sdk.Account;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.HorizonClient;
import app.ui.AccountKeys;
import hb.SubmitTransactionListener;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import org.calrerex.sdk.CreateAccountOperation;
import org.calrerex.sdk.KeyPair;
import org.calrerex.sdk.Transaction;
import replacement.horizon.HorizonReplacement;

/**
 * The live/test switch, which nothing opens (the receive dialogs that would, showDialogReceive, have no caller), so it
 * is started from its intent: the saved network changes, and the Horizon client then signs for and talks to the test
 * network. The restart button ends the process (System.exit), so it is not pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkSwitchTest extends ScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its LIVE and TEST values are compared with getNetwork(), which reads the choice the screen
     * saves.
     */
    private final SharedPreferencesHandler memory = new SharedPreferencesHandler(null);

    @Before
    public void storedWallet() {
        // Stores a wallet from a fresh phrase under PIN 5555, so the screens below find one.
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        // The PIN was given on the wallet screen that opens this one.
        WalletApplication.Companion.setPinCheckPending(false);
    }

    /**
     * Reads the current text of a TextView on the screen, found by id.
     */
    private static String text(ChangeNetworkActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenNetworkIsSavedAndCancelTakesItBack() {
        ChangeNetworkActivity screen = open(ChangeNetworkActivity.class, new Intent(app, ChangeNetworkActivity.class));
        // A fresh run starts on the live network.
        assertEquals(memory.LIVE, memory.getNetwork());
        assertEquals(screen.getString(R.string.liveNetwork), text(screen, R.id.tv_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switchButton).getVisibility());

        // Tapping the test entry saves TEST at once, before any restart, and opens the
        // confirmation dialog.
        tap(screen.findViewById(R.id.tv_test));
        assertEquals(memory.TEST, memory.getNetwork());
        assertEquals(screen.getString(R.string.testNetwork), text(screen, R.id.tv_status));
        assertTrue(shownDialog().isShowing());
        // The dialog that the network fragment shares shows this screen only its own message and buttons.
        assertEquals(List.of(screen.getString(R.string.SWITCH_FROM_LIVE_TEST), screen.getString(R.string.restart), screen.getString(R.string.cancel)),
                visibleTexts(shownDialog().getWindow().getDecorView()));

        // Cancelling writes LIVE back and restores the status text.
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertEquals(memory.LIVE, memory.getNetwork());
        assertEquals(screen.getString(R.string.liveNetwork), text(screen, R.id.tv_status));

        // Chosen again and restarted: the screen opens on the test network and switches back to live.
        tap(screen.findViewById(R.id.tv_test));
        // A new instance reads the saved TEST choice, as the screen would after a restart.
        ChangeNetworkActivity restarted = open(ChangeNetworkActivity.class, new Intent(app, ChangeNetworkActivity.class));
        assertEquals(restarted.getString(R.string.testNetwork), text(restarted, R.id.tv_status));
        // Switching the other way saves LIVE immediately and titles the dialog with the
        // test-to-live message.
        tap(restarted.findViewById(R.id.tv_live));
        assertEquals(memory.LIVE, memory.getNetwork());
        assertEquals(restarted.getString(R.string.SWITCH_FROM_TEST_LIVE),
                ((TextView) shownDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void afterTheSwitchTheHorizonClientWorksOnTheTestNetwork() throws Exception {
        ChangeNetworkActivity screen = open(ChangeNetworkActivity.class, new Intent(app, ChangeNetworkActivity.class));
        tap(screen.findViewById(R.id.tv_test));
        assertEquals(memory.TEST, memory.getNetwork());

        // An account of the test network creates another one, signed for the network the client names.
        KeyPair source = KeyPair.fromSecretSeed(org.stellar.sdk.KeyPair.random().getSecretSeed());
        servers.horizonTest.createAccount(source.getAccountId(), "100");
        // The sequence number is read from the test replacement through the Stellar SDK, because
        // the transaction must carry it.
        long sequence = new org.stellar.sdk.Server(servers.horizonTest.url()).accounts().account(source.getAccountId()).getSequenceNumber();
        String created = org.stellar.sdk.KeyPair.random().getAccountId();
        // networkOf(memory) picks the network from the saved choice, and the signature below is
        // made for that network, so success on the test replacement shows that the client followed
        // the switch.
        Transaction tx = new Transaction.Builder(new Account(source.getAccountId(), sequence), HorizonClient.INSTANCE.networkOf(memory))
                .addOperation(new CreateAccountOperation.Builder(created, "5").build())
                .setBaseFee(100).setTimeout(300).build();
        tx.sign(source);

        // The listener writes it and idleUntil polls it, so a thread-safe holder carries the
        // outcome between them.
        AtomicReference<String> outcome = new AtomicReference<>();
        HorizonClient.INSTANCE.newSubmitTransactionTask(new SubmitTransactionListener() {
            @Override public void onSuccess() { outcome.set("success"); }
            @Override public void onFailure() { outcome.set("failure"); }
        }, (codes, body) -> { }, memory, tx).execute();
        idleUntil("the submit", () -> outcome.get() != null);

        assertEquals("success", outcome.get());
        // The created account exists on the test ledger (200) and not on the live one (404), so
        // the submit reached the test network only.
        assertEquals(200, status(servers.horizonTest, created));
        assertEquals(404, status(servers.horizonLive, created));
    }

    /**
     * Asks a Horizon replacement for an account with a plain GET and returns only the HTTP status,
     * without reading the body; disconnect runs whether or not the call throws.
     */
    private static int status(HorizonReplacement horizon, String account) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(horizon.url() + "accounts/" + account).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void theTestNetworksHomeKeepsNoneOfTheMainNetworksBalances() {
        refuseQuietly("cdn.example");
        // Signed in with PIN 5555 under another phone number and funded on the live ledger with
        // 250.5, which the home shows with seven decimals as 250.5000000.
        String account = signedIn("989120000005", MnemonicGenerator.generate(), "5555");
        memory.savePhoneNumber("9120000005");
        servers.horizonLive.createAccount(account, "250.5");
        WalletActivity live = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the live balance", () -> visibleTexts(live.findViewById(R.id.content_container)).contains("250.5000000"));

        // The account is not on the test ledger (404): its home there shows no stored balance of the main network.
        memory.changeNetwork(memory.TEST);
        WalletActivity test = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // Waits until the progress bar is hidden, that is, until the test ledger has answered.
        idleUntil("the test ledger's answer", () -> !test.findViewById(R.id.pb_main).isShown());
        assertTrue(!visibleTexts(test.findViewById(R.id.content_container)).contains("250.5000000"));
        // Nothing is stored for the account on the test network.
        assertEquals(0, WalletApplication.accountStore().getBalances(account).length);
        // Back on live, the balance stored earlier is still there, so balances are kept per
        // network rather than overwritten.
        memory.changeNetwork(memory.LIVE);
        assertEquals("250.5000000", WalletApplication.accountStore().getBalance(account));
    }
}
