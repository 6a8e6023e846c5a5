package io.calrerex.messenger.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;

import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import replacement.horizon.HorizonReplacement;
import security.crypto.AndroidKeyStoreStandIn;

/** What the send and receive tests share: a signed-in account with a live balance, its wallet home, the PIN answer. */
abstract class SendScreens extends ScreenTest {
    static final String PIN = "4321";
    final Application app = RuntimeEnvironment.getApplication();
    String me;

    WalletActivity home(String balance) throws Exception {
        refuseQuietly("cdn.example");
        AndroidKeyStoreStandIn.install();
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register("989120000031"));
        memory.savePhoneNumber("9120000031");
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, PIN, true);
        WalletApplication.Companion.setPinCheckPending(false);
        me = WalletApplication.accountStore().getActiveKey();
        servers.horizonLive.createAccount(me, balance);
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        String shown = new java.math.BigDecimal(balance).setScale(7).toPlainString();
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains(shown));
        return wallet;
    }

    static String newAccount() throws Exception {
        return MnemonicGenerator.deriveKeyPair(MnemonicGenerator.generate().toCharArray(), null, 0).getAccountId();
    }

    /** Types the PIN into the screen the activity asked it of and hands the answer back. */
    static void givePin(Activity screen) {
        Intent ask = waitForStarted(screen, WalletManagerActivity.class);
        WalletManagerActivity pin = open(WalletManagerActivity.class, ask);
        ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText(PIN);
        pin.findViewById(R.id.wallet_manager_confirm).performClick();
        idleUntil("the PIN check", pin::isFinishing);
        shadowOf(screen).receiveResult(ask, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    /** The account's native balance as the live Horizon replacement holds it ("" when it has no account). */
    String nativeBalance(String account) {
        return nativeBalance(servers.horizonLive, account);
    }

    static String nativeBalance(HorizonReplacement horizon, String account) {
        try (InputStreamReader in = new InputStreamReader(new URL(horizon.url() + "accounts/" + account).openStream())) {
            for (JsonElement b : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("balances")) {
                if (b.getAsJsonObject().get("asset_type").getAsString().equals("native")) return b.getAsJsonObject().get("balance").getAsString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
