package io.calrerex.messenger.activities.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.stellar.sdk.Asset;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.responses.AccountResponse;

import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The signed-in wallet on the live network (PIN 5555), a second account, the PIN screen answered as a person would. */
public abstract class SignedScreenTest extends ScreenTest {

    public static final String IRT = "IRT:GBENXOLZZTVJ4VTZC45UWJURUDRV2EXC3PAKXTYAKFMEWLCXRSFUHXAS";
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The wallet's account with its PMN and IRT; returns its id. */
    protected String wallet(String pmn, String irt) throws Exception {
        refuseQuietly("cdn.example");
        String id = signedIn("989120000007", MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber("9120000007");
        servers.horizonLive.createAccount(id, pmn);
        if (irt != null) servers.horizonLive.issue(id, IRT, irt);
        return id;
    }

    protected KeyPair other(String pmn) {
        KeyPair k = KeyPair.random();
        servers.horizonLive.createAccount(k.getAccountId(), pmn);
        return k;
    }

    /** The balance of `asset` ("native" or CODE:ISSUER) on the Horizon replacement. */
    protected String balance(String id, String asset) throws Exception {
        for (AccountResponse.Balance b : horizon().accounts().account(id).getBalances()) {
            if (b.getAsset().get().equals(Asset.create(asset))) return b.getBalance();
        }
        return null;
    }

    /** The next screen started for a result that is `className` (others started before it are passed over). */
    protected static ShadowActivity.IntentForResult startedFor(Activity screen, String className) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        idleUntil(className, () -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(className)) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The home screen as it opens on the wallet: its account (balances, reserve) loaded into the session. */
    protected WalletActivity home() {
        WalletActivity home = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the account", () -> WalletApplication.getUserSession().getMinimumBalance() != null);
        return home;
    }

    protected interface Quiet<T> { T get() throws Exception; }

    /** The value, or null while the call fails (for waiting on the replacement). */
    protected static <T> T quiet(Quiet<T> f) {
        try {
            return f.get();
        } catch (Exception e) {
            return null;
        }
    }
}
