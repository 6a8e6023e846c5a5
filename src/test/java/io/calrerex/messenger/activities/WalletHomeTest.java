package io.calrerex.messenger.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.nft.NftViewerActivity;
import io.calrerex.messenger.adapters.AssetsRecyclerViewAdapter;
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
        // What the home's NFT tab calls: item_tablayout holds no tabs in this branch.
        ((AssetsRecyclerViewAdapter) list.getAdapter()).getTabListener().onNftClicked();
        idleUntil("the NFT row", () -> visibleTexts(list).contains("NFT1"));
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains("NFT1")) list.getChildAt(i).performClick();
        waitForStarted(wallet, NftViewerActivity.class);
    }
}
