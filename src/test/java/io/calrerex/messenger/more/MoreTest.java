package io.calrerex.messenger.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.activities.WalletManagerActivity;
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

    /** Types the PIN into the PIN screen that the activity started for a result, and hands its answer back. */
    static void givePin(Activity from, Intent started) {
        WalletManagerActivity pin = Robolectric.buildActivity(WalletManagerActivity.class, started).setup().get();
        ((EditText) pin.findViewById(R.id.wallet_manager_pin)).setText(PIN);
        pin.findViewById(R.id.wallet_manager_confirm).performClick();
        idleUntil("the PIN checked", pin::isFinishing);
        ShadowActivity answer = shadowOf(pin);
        shadowOf(from).receiveResult(started, answer.getResultCode(), answer.getResultIntent());
    }

    /** The wallet as sign-up opens it, on the given tab. */
    WalletActivity walletOn(int tab) {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        ((BottomNavigationView) wallet.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(tab);
        return wallet;
    }
}
