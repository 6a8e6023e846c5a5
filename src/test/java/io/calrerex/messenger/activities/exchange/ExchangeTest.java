package io.calrerex.messenger.activities.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.ManageSellOfferOperation;
import org.stellar.sdk.responses.OfferResponse;

import java.util.List;

import io.calrerex.messenger.R;

/** Trading PMN/IRT on the order book of the Horizon replacement from ExchangeActivity, and its open orders. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class ExchangeTest extends SignedScreenTest {

    private ExchangeActivity trade(String amount, String price) {
        ExchangeActivity screen = open(ExchangeActivity.class, ExchangeActivity.Companion.createIntent(app));
        idleUntil("the pair", () -> "PMN / IRT".equals(((TextView) screen.findViewById(R.id.pairTitle)).getText().toString()));
        ((EditText) screen.findViewById(R.id.amountInput)).setText(amount);
        ((EditText) screen.findViewById(R.id.priceInput)).setText(price);
        return screen;
    }

    private List<OfferResponse> offers(String id) throws Exception {
        return horizon().offers().forSeller(id).execute().getRecords();
    }

    @Test
    public void aBuyBehindThePinTakesAnotherAccountsOffer() throws Exception {
        String me = wallet("100", "5000");
        KeyPair seller = other("200");
        servers.horizonLive.issue(seller.getAccountId(), IRT, "0");
        submit(seller, new ManageSellOfferOperation.Builder(new AssetTypeNative(), Asset.create(IRT), "50", "100").build());

        ExchangeActivity screen = trade("10", "100");
        screen.findViewById(R.id.submitButton).performClick();
        pin(screen, "5555");
        idleUntil("the trade", () -> "4000.0000000".equals(quiet(() -> balance(me, IRT))));
        assertEquals("1000.0000000", balance(seller.getAccountId(), IRT));
        assertEquals("40.0000000", offers(seller.getAccountId()).get(0).getAmount());
    }

    @Test
    public void aSellStaysOnTheBookAndIsCancelledFromOpenOrders() throws Exception {
        String me = wallet("100", null);
        servers.horizonLive.issue(me, IRT, "0");
        ExchangeActivity screen = trade("20", "200");
        screen.findViewById(R.id.tv_segment_sell).performClick();
        screen.findViewById(R.id.submitButton).performClick();
        pin(screen, "5555");
        idleUntil("the offer", () -> Integer.valueOf(1).equals(quiet(() -> offers(me).size())));
        assertEquals("20.0000000", offers(me).get(0).getAmount());

        screen.findViewById(R.id.openOrdersButton).performClick();
        OpenOrdersActivity orders = open(OpenOrdersActivity.class, waitForStarted(screen, OpenOrdersActivity.class));
        RecyclerView list = orders.findViewById(R.id.recyclerOpenOrders);
        idleUntil("the open order", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        pin(orders, "5555");
        idleUntil("the cancel", () -> quiet(() -> offers(me).isEmpty()) == Boolean.TRUE);
    }

    @Test
    public void anEmptyPriceAsksNothingAndAnUnderfundedBuyIsRefused() throws Exception {
        String me = wallet("100", "500");
        ExchangeActivity screen = trade("10", "");
        screen.findViewById(R.id.submitButton).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        ((EditText) screen.findViewById(R.id.priceInput)).setText("100");
        screen.findViewById(R.id.submitButton).performClick();
        pin(screen, "5555");
        idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("op_underfunded"));
        assertEquals("500.0000000", balance(me, IRT));
        assertEquals(0, offers(me).size());
    }

}
