package io.calrerex.messenger.more;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** What the More-area tests share: a signed-in phone with a stored account, the PIN screen answered, the wallet's tabs. */
abstract class MoreTest extends ScreenTest {

    static final String PIN = "5555";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferencesHandler memory = new SharedPreferencesHandler(null);

    /** The phone signed in (as verification leaves it) with a new current account; its id. Funded on the live ledger when xlm is given. */
    String signIn(String phone, String mnemonic, String xlm) {
        String id = signedIn(phone, mnemonic, PIN);
        memory.savePhoneNumber(phone);
        servers.wallet.bindAccount(phone, id, null);
        if (xlm != null) servers.horizonLive.createAccount(id, xlm);
        return id;
    }

    String signIn(String phone, String xlm) {
        return signIn(phone, MnemonicGenerator.generate(), xlm);
    }

    /** The wallet as sign-up opens it, on the given tab. */
    WalletActivity walletOn(int tab) {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        tapTab(wallet, tab);
        return wallet;
    }
}
