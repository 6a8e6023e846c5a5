package io.calrerex.messenger.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import replacement.horizon.HorizonReplacement;

/** What the send and receive tests share: a signed-in account with a live balance, its wallet home, the PIN answer. */
abstract class SendScreens extends ScreenTest {
    static final String PIN = "4321";
    final Application app = RuntimeEnvironment.getApplication();
    String me;

    WalletActivity home(String balance) throws Exception {
        refuseQuietly("cdn.example");
        me = signedIn("989120000031", MnemonicGenerator.generate(), PIN);
        new SharedPreferencesHandler(null).savePhoneNumber("9120000031");
        servers.horizonLive.createAccount(me, balance);
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        String shown = new java.math.BigDecimal(balance).setScale(7).toPlainString();
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains(shown));
        return wallet;
    }

    static String newAccount() throws Exception {
        return MnemonicGenerator.deriveKeyPair(MnemonicGenerator.generate().toCharArray(), null, 0).getAccountId();
    }

    /** The buy screen from the wallet home's Buy, the amount typed and sent for its pre-invoice. */
    static ReceiveActivity buyScreen(WalletActivity wallet, String amount) {
        tap(wallet.findViewById(R.id.ll_buy));
        ReceiveActivity buy = open(ReceiveActivity.class, waitForStarted(wallet, ReceiveActivity.class));
        idleUntil("the unit price", () -> ((TextView) buy.findViewById(R.id.tv_prc)).getText().length() > 0);
        ((EditText) buy.findViewById(R.id.et_asset_amount)).setText(amount);
        tap(buy.findViewById(R.id.sendPayment));
        return buy;
    }

    /** Types the PIN into the screen the activity asked it of and hands the answer back. */
    static void givePin(Activity screen) {
        givePin(screen, PIN);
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
