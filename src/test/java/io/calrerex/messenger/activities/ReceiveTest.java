/*
 * Tests the receive screen and buying a token through it, on top of the SendScreens helpers that
 * give a home funded with 100 for the account me. A purchase goes from the home to buyScreen with
 * an amount, then agreeToTheInvoice, then confirm. Payment is by card through the payment module
 * or a gateway page, or from the IRT balance after givePin. Results are read from the wallet back
 * end's records and from the live Horizon replacement's balances.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.lib.mpl.view.PaymentInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.calrerex.messenger.R;

/** The receive screen: my address and its QR, buying a token by card or with the IRT balance (the test-network faucet: TestNetworkHomeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReceiveTest extends SendScreens {

    @Test
    public void showsMyAddressAndItsQr() throws Exception {
        WalletActivity wallet = home("100");
        // The receive entry on the home starts the receive screen.
        tap(wallet.findViewById(R.id.ll_receive));
        ReceiveActivity receive = open(ReceiveActivity.class, waitForStarted(wallet, ReceiveActivity.class));
        // The screen asks for the token's price as it opens; its answer must not outlive the test (it reached the next one once).
        idleUntil("the unit price", () -> ((TextView) receive.findViewById(R.id.tv_prc)).getText().length() > 0);
        assertEquals(me, ((TextView) receive.findViewById(R.id.tv_public_key)).getText().toString());
        assertNotNull(((ImageView) receive.findViewById(R.id.qrImageView)).getDrawable());
        // Copying puts the address in the clip's first item.
        tap(receive.findViewById(R.id.iv_copy_address));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buysByCardThroughTheGatewayTheBackEndNames() throws Exception {
        // The back end names this gateway for PMN sales, and the receipt record checked below must
        // carry it.
        servers.wallet.saleGateway("PMN", "parsian");
        ReceiveActivity buy = buyScreen(home("100"), "50");
        Dialog invoice = agreeToTheInvoice();
        // one box, beside its sentence; the crowdfunding box only for a CF token
        assertEquals(invoice.findViewById(R.id.cb_accept_contract).getParent(), invoice.findViewById(R.id.tv_i_accept_the_sales_contract).getParent());
        assertFalse(invoice.findViewById(R.id.ll_cf_check).isShown());
        tap(invoice.findViewById(R.id.btn_confirm));
        Intent card = waitForStarted(buy, PaymentInitiator.class);
        // The module is opened with the order's token, which must match an order the back end
        // recorded for me.
        assertEquals("1", card.getStringExtra("Type"));
        assertTrue(servers.wallet.records("orders", me).contains("\"token\":\"" + card.getStringExtra("Token") + "\""));

        // Result code 1 with a receipt in enData; the screen passes it on to the back end, whose
        // shaparak record then names the gateway.
        shadowOf(buy).receiveResult(card, 1, new Intent().putExtra("enData", "card-receipt"));
        idleUntil("the card receipt", () -> servers.wallet.records("shaparak", me).contains("parsian"));
    }

    @Test
    public void theSadadModuleFallsBackToTheGatewayPageWhoseFormPays() throws Exception {
        // No sale gateway is set here, so confirming opens a web page instead of the card module.
        ReceiveActivity buy = buyScreen(home("100"), "50");
        tap(agreeToTheInvoice().findViewById(R.id.btn_confirm));
        Intent page = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL is the failure message; the page must carry a POST form.
        assertTrue(page.getDataString(), fetch(page.getDataString(), "GET").contains("<form method=\"post\">"));
        // Posting the form marks the order paid, and the tokens arrive: 100 plus 50 gives
        // 150.0000000.
        fetch(page.getDataString(), "POST");
        assertTrue(servers.wallet.records("orders", me).contains("\"status\":\"paid\""));
        assertEquals("150.0000000", nativeBalance(me));
    }

    /**
     * Requests the URL with the given method and returns the body as UTF-8; for POST, an empty
     * body is sent by opening and closing the output stream.
     */
    private static String fetch(String url, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) { c.setDoOutput(true); c.getOutputStream().close(); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void anAmountBelowTheLimitIsRefused() throws Exception {
        // 5 PMN is below the screen's minimum, so the screen refuses it with a toast and no order
        // is created ("[]").
        ReceiveActivity buy = buyScreen(home("100"), "5");
        assertTrue(toast(), toast().startsWith(buy.getString(R.string.less_than_minimum)));
        assertEquals("[]", servers.wallet.records("orders", me));
    }

    /** 50 PMN at 1,000 rials: 50,000 rials, 5,000 IRT (a toman each); the pre-invoice paid from the IRT balance after the PIN. */
    private ReceiveActivity payWithIrt(String irt) throws Exception {
        WalletActivity wallet = home("100");
        // Gives me the IRT balance the purchase is paid from.
        servers.horizonLive.issue(me, "IRT:" + RefundTest.IRT_ISSUER, irt);
        ReceiveActivity buy = buyScreen(wallet, "50");
        Dialog invoice = agreeToTheInvoice();
        // Chooses to pay from the IRT balance instead of by card.
        tap(invoice.findViewById(R.id.rb_irt));
        tap(invoice.findViewById(R.id.btn_confirm));
        givePin(buy);
        return buy;
    }

    @Test
    public void buysWithTheIrtBalanceAndTheTokensArrive() throws Exception {
        // 5,000 IRT is exactly the price and is enough: the order is paid, and 100 plus 50 PMN
        // gives 150.
        payWithIrt("5000");
        idleUntil("the paid order", () -> servers.wallet.records("orders", me).contains("\"status\":\"paid\""));
        assertEquals("150.0000000", nativeBalance(me));
    }

    @Test
    public void anIrtBalanceBelowThePriceIsRefused() throws Exception {
        // One short of the 5,000 price: the purchase is refused, no order is paid and the balance
        // stays at 100.
        payWithIrt("4999");
        idleUntil("the refusal", () -> toast() != null);
        assertFalse(servers.wallet.records("orders", me).contains("\"paid\""));
        assertEquals("100.0000000", nativeBalance(me));
    }

    @Test
    public void theIrtPriceLeavesTheBuyersAccount() throws Exception {
        payWithIrt("6000");
        idleUntil("the paid order", () -> servers.wallet.records("orders", me).contains("\"status\":\"paid\""));
        // 6,000 less the 5,000 price leaves 1,000 IRT, read here with its seven decimal places as
        // one integer, hence 1000_0000000.
        assertEquals(Long.valueOf(1000_0000000L), servers.horizonLive.trustBalance(me, "IRT"));
    }
}
