package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.PaymentOperation;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.nft.NftViewerActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The wallet home as sign-up leaves it (a stored account, a login token): the account's balance from Horizon in the list, its token and NFT tabs, a token's details and an NFT row's quick menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletHomeTest extends ScreenTest {

    private String account;

    private WalletActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        account = signedIn("989120000003", MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber("9120000003");
        servers.horizonLive.createAccount(account, "250.5");

        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains("250.5000000"));
        return wallet;
    }

    @Test
    public void theHomeListShowsTheAccountsBalance() throws Exception {
        WalletActivity wallet = home();
        List<String> texts = visibleTexts(wallet.findViewById(R.id.content_container));
        // The native row under the PMN code, with its rial value at the back end's rate (1,000 a token).
        assertTrue(texts.toString(), texts.indexOf("PMN") == texts.indexOf("250.5000000") - 1);
        assertTrue(texts.toString(), texts.contains("250,500 ریال"));
    }

    @Test
    public void theTokenDetailsShowItsNameAndPrice() throws Exception {
        WalletActivity wallet = home();
        KeyPair payer = KeyPair.random();
        servers.horizonLive.createAccount(payer.getAccountId(), "2000000");
        submit(payer, new PaymentOperation.Builder(account, new AssetTypeNative(), "1234567.1234567").build());
        RecyclerView list = wallet.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains("PMN")) tap(list.getChildAt(i));
        TokenDetailsActivity details = open(TokenDetailsActivity.class, waitForStarted(wallet, TokenDetailsActivity.class));
        idleUntil("the name", () -> "Plain Money".equals(((TextView) details.findViewById(R.id.txt_token_name)).getText().toString()));
        assertEquals("1,000", ((TextView) details.findViewById(R.id.txt_token_price)).getText().toString());
        idleUntil("the balances", () -> visibleTexts(details.findViewById(R.id.ll_main)).contains(details.getString(R.string.total_balance_title)));
        // The payment in the history, to its last digit.
        idleUntil("the payment", () -> visibleTexts(details.findViewById(R.id.rv_list_effect)).toString().contains("1,234,567.1234567"));
        // The chart of the month (Persian's first tab), its highest price shown over it.
        TextView highest = details.findViewById(R.id.txt_y_axis);
        idleUntil("the chart's highest price", () -> highest.isShown() && highest.getWidth() > 0 && ("95 " + details.getString(R.string.IRR)).equals(highest.getText().toString()));
        // One box per action, each opening its screen.
        tap(details.findViewById(R.id.ll_send_liquid));
        waitForStarted(details, AddressManagerActivity.class);
        tap(details.findViewById(R.id.ll_receive));
        waitForStarted(details, ReceiveActivity.class);
        tap(details.findViewById(R.id.ll_receive_tokens));
        waitForStarted(details, ReceiveActivity.class);
        tap(details.findViewById(R.id.ll_refund));
        waitForStarted(details, RefundActivity.class);
    }

    @Test
    public void theNftTabAndTheQuickMenuShow() {
        WalletActivity wallet = home();
        TabLayout tabs = wallet.findViewById(R.id.tabs);
        assertEquals(wallet.getString(R.string.NFTs), tabs.getTabAt(0).getText().toString());
        tap(tabs.getTabAt(0).view);
        idleUntil("the NFT list", () -> visibleTexts(wallet.findViewById(R.id.rv)).contains(wallet.getString(R.string.get_nft)));
    }

    @Test
    public void aHeldNftIsListedUnderTheNftsAndOpensTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        refuseQuietly("images.example");
        String account = signedIn("989120000004", MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber("9120000004");
        servers.horizonLive.createAccount(account, "10");
        servers.horizonLive.issue(account, "NFT1:GCFOMIQAUY2YW4JYF6J5YUXLBL6XJ2QSA7O4R7M7K3EX2NVCIN747VCB", "0.0000001");

        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        RecyclerView list = wallet.findViewById(R.id.rv);
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains("10.0000000"));
        assertTrue(!visibleTexts(list).contains("NFT1"));   // the tokens list leaves NFTs out
        tap(((TabLayout) wallet.findViewById(R.id.tabs)).getTabAt(0).view);
        idleUntil("the NFT row", () -> visibleTexts(list).contains("NFT1"));

        // The row's menu button opens the token's quick menu over the screen; a tap beside the menu closes it.
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains("NFT1")) tap(list.getChildAt(i).findViewById(R.id.button_expandable));
        View layer = wallet.findViewById(R.id.rl_all);
        idleUntil("the menu", () -> layer.findViewById(R.id.menuGrid) != null && ((RecyclerView) layer.findViewById(R.id.menuGrid)).getChildCount() > 0);
        assertTrue(visibleTexts(layer).contains(wallet.getString(R.string.send)));
        ((ViewGroup) layer).getChildAt(0).performClick();   // a tap beside the menu closes it (tap touches the centre, where the menu lies)
        assertEquals(0, ((ViewGroup) layer).getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains("NFT1")) tap(list.getChildAt(i));
        waitForStarted(wallet, NftViewerActivity.class);
    }

    @Test
    public void aTrustLineAddedOnTheMainNetworkReachesTheLedger() {
        WalletActivity wallet = home();
        String account = io.calrerex.messenger.WalletApplication.accountStore().getActiveKey();
        RecyclerView list = wallet.findViewById(R.id.rv);
        idleUntil("the IRT row", () -> { // scrolled to, as a finger does
            if (visibleTexts(list).contains("Toman token (IRT)")) return true;
            list.scrollBy(0, 200);
            return false;
        });
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains("Toman token (IRT)")) { tap(list.getChildAt(i)); break; }
        TokenDetailsActivity details = open(TokenDetailsActivity.class, waitForStarted(wallet, TokenDetailsActivity.class));
        // The offer opens once the token's information has arrived.
        idleUntil("the trust line offer", () -> {
            if (shownDialog() == null || shownDialog().findViewById(R.id.btn_manage_wallet) == null) tap(details.findViewById(R.id.btn_trust_line));
            return shownDialog() != null && shownDialog().findViewById(R.id.btn_manage_wallet) != null;
        });
        tap(shownDialog().findViewById(R.id.btn_manage_wallet));
        givePin(details, "5555");
        idleUntil("the trust line on the ledger", () -> servers.horizonLive.trustBalance(account, "IRT") != null);
        // The screen then reads the account again; its answer, once the test has ended, would reach the next test.
        idleUntil("the screen's answer", () -> details.getString(R.string.trustline_created).equals(toast()));
    }
}
