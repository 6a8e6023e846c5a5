/*
 * Tests the IRT token screens on an account funded by FundedAccountTest. The helpers build on each
 * other: irtWallet seeds an IBAN and an IRT balance and opens the token wallet from the home.
 * Deposit and withdraw open their screens from that wallet and wait for the server-loaded limits
 * or IBAN. Activation and payments are checked on the fake ledger, while deposits and withdrawals
 * are checked through started intents, toasts and the fake wallet server's refund records.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.stellar.sdk.AssetTypeCreditAlphaNum4;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.irt.IRTIntroActivity;
import io.calrerex.messenger.activities.irt.IrtDepositActivity;
import io.calrerex.messenger.activities.irt.IrtTokenWalletActivity;
import io.calrerex.messenger.activities.irt.IrtWithdrawActivity;
import io.calrerex.messenger.activities.kyc.RefundInformationActivity;
import replacement.horizon.HorizonReplacement;

/** The IRT (toman) token: activation behind the PIN, its wallet, a card deposit and the withdrawal limit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IrtTest extends FundedAccountTest {

    /** The IRT wallet opened from the home's currency button, the account holding IRT and an approved IBAN. */
    private IrtTokenWalletActivity irtWallet(String irt) {
        // Deposit and withdraw both need an IBAN on file; without one the withdrawal screen asks
        // for it instead.
        servers.wallet.saveRefundInfo(account, "IR820540102680020817909002");
        // Issuing creates the trust line and gives it the balance passed in.
        servers.horizonLive.issue(account, "IRT:" + RefundTest.IRT_ISSUER, irt);
        WalletActivity home = home();
        tap(home.findViewById(R.id.img_currency));
        IrtTokenWalletActivity wallet = openFrom(home, IrtTokenWalletActivity.class);
        // Deposit is enabled only after the IBAN answer has arrived.
        idleUntil("the IBAN", () -> wallet.findViewById(R.id.deposit).isEnabled());
        return wallet;
    }

    @Test
    public void activationAddsTheTrustLineAfterThePin() {
        WalletActivity home = home();
        tap(home.findViewById(R.id.img_currency));
        IRTIntroActivity intro = openFrom(home, IRTIntroActivity.class);
        tap(intro.findViewById(R.id.btn_tabdl_irt));
        // Activation adds the trust line only once the PIN is given.
        enterPin(intro);
        waitForStarted(intro, IrtTokenWalletActivity.class);
        // Two balances: the native one plus the new IRT line.
        assertTrue(WalletApplication.accountStore().getBalances(account).length == 2);
    }

    @Test
    public void theWalletShowsTheIrtBalance() {
        IrtTokenWalletActivity wallet = irtWallet("1500");
        assertEquals("1,500", ((TextView) wallet.findViewById(R.id.te_all_balance_irt_wallet)).getText().toString());
    }

    @Test
    public void theWalletListsAnIrtPayment() throws Exception {
        KeyPair payer = KeyPair.random();
        servers.horizonLive.createAccount(payer.getAccountId(), "100");
        servers.horizonLive.issue(payer.getAccountId(), "IRT:" + RefundTest.IRT_ISSUER, "300");
        // An amount of 0 still creates the trust line, which the payment below needs in order to
        // land.
        servers.horizonLive.issue(account, "IRT:" + RefundTest.IRT_ISSUER, "0");
        Server horizon = new Server(servers.horizonLive.url());
        Transaction tx = new Transaction.Builder(horizon.accounts().account(payer.getAccountId()), new Network(HorizonReplacement.LIVE))
                .addOperation(new PaymentOperation.Builder(account, new AssetTypeCreditAlphaNum4("IRT", RefundTest.IRT_ISSUER), "300").build())
                .setBaseFee(100).setTimeout(300).build();
        tx.sign(payer);
        assertTrue(horizon.submitTransaction(tx).isSuccess());
        View rows = irtWallet("0").findViewById(R.id.recyclerview_tokens);
        // The row shows the amount and the token's label.
        idleUntil("the payment row", () -> visibleTexts(rows).contains("300 " + app.getString(R.string.IRT)));
    }

    /** The deposit screen from the IRT wallet, once its sale limits have arrived (before them every amount is refused). */
    private IrtDepositActivity deposit() {
        IrtTokenWalletActivity wallet = irtWallet("0");
        tap(wallet.findViewById(R.id.deposit));
        IrtDepositActivity deposit = openFrom(wallet, IrtDepositActivity.class);
        // Both conditions are needed: the field enabled and a positive maximum from the server.
        idleUntil("the limits", () -> deposit.findViewById(R.id.etv_amount).isEnabled() && deposit.getSale_limit_max() > 0);
        return deposit;
    }

    @Test
    public void aDepositOpensThePaymentLink() {
        IrtDepositActivity deposit = deposit();
        type(deposit, R.id.etv_amount, "100000");
        tap(deposit.findViewById(R.id.pay_button));
        Intent[] link = new Intent[1];
        idleUntil("the payment link", () -> (link[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, link[0].getAction());
        // The payment link is a page under the wallet server's pay/ path, opened with a VIEW
        // intent.
        assertTrue(link[0].getDataString(), link[0].getDataString().startsWith(servers.wallet.url() + "pay/"));
    }

    @Test
    public void aDepositAboveTheLimitIsRefused() {
        IrtDepositActivity deposit = deposit();
        // Above the sale maximum the server sends, so the screen refuses before any link.
        type(deposit, R.id.etv_amount, "60000000");
        tap(deposit.findViewById(R.id.pay_button));
        assertTrue(toast(), toast().startsWith(app.getString(R.string.saleLimitMaxMessage)));
    }

    /** The withdrawal screen opened from the IRT wallet, the amount typed and sent for the preview. */
    private IrtWithdrawActivity withdraw(String irt, String amount) {
        IrtTokenWalletActivity wallet = irtWallet(irt);
        tap(wallet.findViewById(R.id.withdraw));
        IrtWithdrawActivity withdraw = openFrom(wallet, IrtWithdrawActivity.class);
        // Typing before the IBAN loads would race with the screen filling itself.
        idleUntil("the IBAN", () -> ((TextView) withdraw.findViewById(R.id.tv_iban)).getText().length() > 0);
        type(withdraw, R.id.etv_withdraw, amount);
        tap(withdraw.findViewById(R.id.btn_withdraw));
        return withdraw;
    }

    @Test
    public void aWithdrawalIsPaidToTheIbanAfterThePin() {
        // A 20,000,000 balance covers the 100,000 withdrawal, so only the confirmation path is
        // exercised.
        IrtWithdrawActivity withdraw = withdraw("20000000", "100000");
        View sheet = withdraw.findViewById(R.id.bottom_sheet_irt_acc);
        idleUntil("the preview", () -> ((TextView) sheet.findViewById(R.id.tv_sheet_amount)).getText().length() > 0);
        assertEquals("IR820540102680020817909002", ((TextView) sheet.findViewById(R.id.tv_iban)).getText().toString());
        tap(sheet.findViewById(R.id.btn_confirm_refund));
        enterPin(withdraw);
        // The receipt is a dialog holding a list view.
        idleUntil("the receipt", () -> shownDialog() != null && shownDialog().findViewById(R.id.list_view) != null);
        String refunds = servers.wallet.records("refunds", PHONE);
        assertTrue(refunds, refunds.contains("\"code\":\"IRT\"") && refunds.contains("\"amount\":\"100000"));
    }

    @Test
    public void aWithdrawalAboveTheLimitIsRefused() {
        // 15,000,000 is under the 20,000,000 balance, so the refusal comes from the request
        // maximum, not the balance.
        withdraw("20000000", "15000000");
        assertTrue(toast(), toast().startsWith(app.getString(R.string.maxpRequestIs)));
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() {
        // 8,000 against a 5,000 balance is refused before any refund is recorded.
        withdraw("5000", "8000");
        assertEquals(app.getString(R.string.balance_price_not_enough), toast());
        assertEquals("[]", servers.wallet.records("refunds", PHONE));
    }

    @Test
    public void withoutAnIbanTheWithdrawalAsksForOne() {
        // No IBAN was saved here, so the screen hides the IBAN block.
        home();
        IrtWithdrawActivity withdraw = open(IrtWithdrawActivity.class, IrtWithdrawActivity.Companion.createIntent(app));
        idleUntil("the IBAN answer", () -> !withdraw.findViewById(R.id.progress_bar).isShown());
        assertEquals(View.GONE, withdraw.findViewById(R.id.layout_iban).getVisibility());
        tap(withdraw.findViewById(R.id.btn_refund_info));
        waitForStarted(withdraw, RefundInformationActivity.class);
    }
}
