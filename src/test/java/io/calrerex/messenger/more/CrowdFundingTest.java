package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.stellar.sdk.AssetTypeCreditAlphaNum4;
import org.stellar.sdk.ChangeTrustAsset;
import org.stellar.sdk.ChangeTrustOperation;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Server;
import org.stellar.sdk.SetOptionsOperation;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.responses.AccountResponse;

import java.util.Arrays;

import app.resources4.ViewIds;
import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.AccountsManagementActivity;
import io.calrerex.messenger.activities.ReceiveActivity;
import io.calrerex.messenger.activities.TokenDetailsActivity;
import io.calrerex.messenger.activities.UserAgreementActivity;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.activities.kyc.KycActivity;
import mnemonic.MnemonicGenerator;
import replacement.Replacements;
import replacement.horizon.HorizonReplacement;

/** The crowdfunding tab of the wallet and its gates (not authorised, no named account, first use), and the agreement it sends a first user to. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CrowdFundingTest extends MoreTest {

    private static final String PHONE = "09120000201";
    private static final String SKYC_ISSUER = "GDN3M657SGUSLOUCWHQGS4XNN2HBXCO6SSRUDXHDHSW6ODIDEHDSNOGB";
    private final String mnemonic = MnemonicGenerator.generate();
    private String account;

    @Before
    public void signedIn() {
        refuseQuietly("cdn.example");
        account = signIn(PHONE, mnemonic, "100");
    }

    /** The basic information registered (a federation name), which the crowdfunding gate asks for. */
    private void authorised() {
        servers.wallet.bindAccount(PHONE, account, "investor*wallet.example");
    }

    /** The trust line to SKYC, the foundation as inflation destination and the home domain, as the agreement leaves an account. */
    private void activated() throws Exception {
        KeyPair me = KeyPair.fromSecretSeed(MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), null, 0).getSecretSeed());
        Server horizon = new Server(servers.horizonLive.url());
        Transaction tx = new Transaction.Builder(horizon.accounts().account(account), new Network(HorizonReplacement.LIVE))
                .addOperation(new ChangeTrustOperation.Builder(ChangeTrustAsset.create(new AssetTypeCreditAlphaNum4("SKYC", SKYC_ISSUER)), "92233720368").build())
                .addOperation(new SetOptionsOperation.Builder().setInflationDestination(Replacements.FOUNDATION).setHomeDomain("www.wallet.example").build())
                .setBaseFee(100).setTimeout(300).build();
        tx.sign(me);
        assertTrue(horizon.submitTransaction(tx).isSuccess());
    }

    @Test
    public void notAuthorisedOffersTheKycForms() {
        WalletActivity wallet = walletOn(R.id.nav_crowd_funding);
        idleUntil("the not-authorised dialog", () -> shownDialog() != null && shownDialog().findViewById(ViewIds.warningTitleText) != null);
        Dialog dialog = shownDialog();
        assertEquals(wallet.getString(R.string.not_authorized), ((TextView) dialog.findViewById(ViewIds.warningTitleText)).getText().toString());
        // Only its own title and two buttons: the accounts and smart-contract screens share the dialog under the same names.
        assertEquals(java.util.List.of(wallet.getString(R.string.not_authorized), wallet.getString(R.string.go_to_kyc), wallet.getString(R.string.cancel)),
                visibleTexts(dialog.getWindow().getDecorView()));
        tap(dialog.findViewById(ViewIds.warningConfirmButton));
        waitForStarted(wallet, KycActivity.class);
    }

    @Test
    public void anUnnamedAccountGoesToTheAccountList() {
        authorised();
        WalletApplication.accountStore().setAccountName(account, null);   // as an account kept before accounts were named
        WalletActivity wallet = walletOn(R.id.nav_crowd_funding);
        waitForStarted(wallet, AccountsManagementActivity.class);
        assertTrue(wallet.isFinishing());
    }

    /** The stored account is named by its key, so a first use goes to the agreement, which names it by the key's first characters; Accept signs the SKYC trust line and the home domain. */
    @Test
    public void aFirstUseAcceptsTheAgreementWhichSignsTheTrustLineAndOpensTheWallet() throws Exception {
        authorised();
        WalletActivity wallet = walletOn(R.id.nav_wallet);
        idleUntil("the account's reserve", () -> WalletApplication.getUserSession().getMinimumBalance() != null);
        tapTab(wallet, R.id.nav_crowd_funding);
        UserAgreementActivity agreement = open(UserAgreementActivity.class, waitForStarted(wallet, UserAgreementActivity.class));
        // A name that is the key reads as none: the key's first characters show.
        assertEquals(account.substring(0, 8) + "...", ((TextView) agreement.findViewById(ViewIds.tvAccountName)).getText().toString());
        tap(agreement.findViewById(ViewIds.btnAccept));
        waitForStarted(agreement, WalletActivity.class);
        AccountResponse me = new Server(servers.horizonLive.url()).accounts().account(account);
        assertEquals("www.wallet.example", me.getHomeDomain());
        assertEquals(Replacements.FOUNDATION, me.getInflationDestination());
        assertTrue(Arrays.stream(me.getBalances()).anyMatch(b -> "SKYC".equals(b.getAssetCode().orElse(""))));
    }

    @Test
    public void anActivatedAccountSeesTheProjects() throws Exception {
        authorised();
        activated();
        WalletActivity wallet = walletOn(R.id.nav_crowd_funding);
        idleUntil("the projects", () -> wallet.findViewById(ViewIds.assetsRecyclerView) != null
                && visibleTexts(wallet.findViewById(ViewIds.assetsRecyclerView)).contains("Farm crowdfunding"));
        assertFalse(wallet.isFinishing());
        assertTrue(visibleTexts(wallet.findViewById(ViewIds.assetsRecyclerView)).contains("Raising funds"));
    }

    @Test
    public void aFreeProjectTokensTrustLineIsAdded() throws Exception {
        authorised();
        activated();
        WalletActivity wallet = walletOn(R.id.nav_crowd_funding);
        idleUntil("the projects", () -> wallet.findViewById(ViewIds.assetsRecyclerView) != null
                && visibleTexts(wallet.findViewById(ViewIds.assetsRecyclerView)).contains("Farm crowdfunding"));
        // The button asks for the trust line once the account's balance is stored (else "not enough assets").
        idleUntil("the balance", () -> Double.parseDouble(AccountKeys.Companion.getBalance(WalletApplication.getUserSession().getCurrAssetCode())) > 0);
        ViewGroup rows = wallet.findViewById(ViewIds.assetsRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (visibleTexts(rows.getChildAt(i)).contains("Farm crowdfunding")) tap(rows.getChildAt(i).findViewById(R.id.btn_add_trust));
        idleUntil("the token's dialog", () -> shownDialog() != null && shownDialog().isShowing() && shownDialog().findViewById(ViewIds.addTrustButton) != null);
        // The token screen's dialog shares the layout: one close and one add button show, under the code, name and price.
        java.util.List<String> texts = visibleTexts(shownDialog().getWindow().getDecorView());
        assertEquals(texts.toString(), 1, texts.stream().filter(wallet.getString(R.string.add_trust_line)::equals).count());
        assertEquals(texts.toString(), 1, texts.stream().filter(wallet.getString(R.string.close)::equals).count());
        assertTrue(texts.toString(), texts.contains("Farm crowdfunding"));
        tap(shownDialog().findViewById(ViewIds.addTrustButton));
        givePin(wallet, PIN);
        idleUntil("the trust line", () -> servers.horizonLive.trustBalance(account, "FARM") != null);
    }

    /** A held project token's row opens its details, whose Buy pays the pre-invoice from the IRT balance: 2 FARM at 50,000 rials, 10,000 IRT. */
    @Test
    public void aHeldProjectTokenIsBoughtFromItsDetails() throws Exception {
        authorised();
        activated();
        servers.horizonLive.issue(account, "FARM:GBRIYIM2DXCAL6VSWCJRQLYRKATANUE4JXNYFPHJQJMDVBBV6Z2PJ3KY", "0");
        servers.horizonLive.issue(account, "IRT:GBENXOLZZTVJ4VTZC45UWJURUDRV2EXC3PAKXTYAKFMEWLCXRSFUHXAS", "10000");
        WalletActivity wallet = walletOn(R.id.nav_crowd_funding);
        idleUntil("the held token's row", () -> heldRow(wallet) != null);
        tap(heldRow(wallet));
        TokenDetailsActivity details = open(TokenDetailsActivity.class, waitForStarted(wallet, TokenDetailsActivity.class));
        idleUntil("the token's name", () -> "Farm crowdfunding".equals(((TextView) details.findViewById(R.id.txt_token_name)).getText().toString()));
        assertEquals("50,000", ((TextView) details.findViewById(R.id.txt_token_price)).getText().toString());
        assertFalse(details.findViewById(R.id.btn_trust_line).isShown());
        tap(details.findViewById(R.id.ll_receive_tokens));
        ReceiveActivity buy = open(ReceiveActivity.class, waitForStarted(details, ReceiveActivity.class));
        idleUntil("the unit price", () -> ((TextView) buy.findViewById(R.id.tv_prc)).getText().length() > 0);
        ((EditText) buy.findViewById(R.id.et_asset_amount)).setText("2");
        tap(buy.findViewById(R.id.sendPayment));
        Dialog invoice = agreeToTheInvoice();
        tap(invoice.findViewById(R.id.rb_irt));
        tap(invoice.findViewById(R.id.btn_confirm));
        givePin(buy, PIN);
        idleUntil("the bought tokens", () -> Long.valueOf(2_0000000L).equals(servers.horizonLive.trustBalance(account, "FARM")));
    }

    /** The project row of a held token (the row with the remove button, not the add one). */
    private static View heldRow(WalletActivity wallet) {
        ViewGroup rows = wallet.findViewById(ViewIds.assetsRecyclerView);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).findViewById(R.id.btn_remove_trust) != null && visibleTexts(rows.getChildAt(i)).contains("Farm crowdfunding")) return rows.getChildAt(i);
        return null;
    }

    @Test
    public void theAgreementNeedsTheAccountOnTheLedger() {
        signIn("09120000202", null);
        UserAgreementActivity agreement = open(UserAgreementActivity.class, new Intent(app, UserAgreementActivity.class));
        tap(agreement.findViewById(ViewIds.btnAccept));
        idleUntil("the account fetched", () -> agreement.findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }
}
