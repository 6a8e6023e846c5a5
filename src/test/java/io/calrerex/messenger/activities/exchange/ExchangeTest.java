/*
 * Trades the PMN/IRT pair from ExchangeActivity against the order book of a local Horizon, then
 * reads the outcome back from Horizon itself: balances through balance() and offers through
 * offers(). trade() opens the screen, waits for the pair and fills the amount and price fields.
 * The submit button asks for the PIN, and givePin completes the order. Open orders are cancelled
 * both from OpenOrdersActivity and from the list inside the exchange screen, after
 * waitForTheOpenOrder lets earlier loads settle. Further tests cover large book amounts, the
 * percent buttons, refusals and picking a market.
 */
package io.calrerex.messenger.activities.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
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
import java.util.concurrent.atomic.AtomicBoolean;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.WalletActivity;

/** Trading PMN/IRT on the order book of the Horizon replacement from ExchangeActivity, and its open orders. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExchangeTest extends SignedScreenTest {

    private ExchangeActivity trade(String amount, String price) {
        // Waits for the "PMN / IRT" title before typing, so the fields are filled on a screen that
        // already shows the pair.
        ExchangeActivity screen = open(ExchangeActivity.class, ExchangeActivity.Companion.createIntent(app));
        idleUntil("the pair", () -> "PMN / IRT".equals(((TextView) screen.findViewById(R.id.pairTitle)).getText().toString()));
        ((EditText) screen.findViewById(R.id.amountInput)).setText(amount);
        ((EditText) screen.findViewById(R.id.priceInput)).setText(price);
        return screen;
    }

    private List<OfferResponse> offers(String id) throws Exception {
        // Every offer the account has on the book, as Horizon lists them.
        return horizon().offers().forSeller(id).execute().getRecords();
    }

    @Test
    public void aBuyBehindThePinTakesAnotherAccountsOffer() throws Exception {
        String me = wallet("100", "5000");
        KeyPair seller = other("200");
        servers.horizonLive.issue(seller.getAccountId(), IRT, "0");
        // The seller offers 50 PMN at 100 IRT each, so a buy of 10 at 100 costs 1000 IRT.
        submit(seller, new ManageSellOfferOperation.Builder(new AssetTypeNative(), Asset.create(IRT), "50", "100").build());

        ExchangeActivity screen = trade("10", "100");
        tap(screen.findViewById(R.id.submitButton));
        givePin(screen, "5555");
        // Traced through: the buyer goes from 5000 to 4000 IRT, the seller receives 1000 IRT, and
        // the seller's offer drops from 50 to 40.
        idleUntil("the trade", () -> "4000.0000000".equals(quiet(() -> balance(me, IRT))));
        assertEquals("1000.0000000", balance(seller.getAccountId(), IRT));
        assertEquals("40.0000000", offers(seller.getAccountId()).get(0).getAmount());
    }

    /** Sells 20 IRT at 200 from the exchange screen, behind the PIN, and waits for the offer on the book. */
    private ExchangeActivity sellOnTheBook(String me) throws Exception {
        servers.horizonLive.issue(me, IRT, "0");
        ExchangeActivity screen = trade("20", "200");
        // Choosing the sell segment before submitting makes the order a sell. With no matching
        // buyer it rests on the book, which the wait for exactly one offer checks.
        tap(screen.findViewById(R.id.tv_segment_sell));
        tap(screen.findViewById(R.id.submitButton));
        givePin(screen, "5555");
        idleUntil("the offer", () -> Integer.valueOf(1).equals(quiet(() -> offers(me).size())));
        return screen;
    }

    @Test
    public void aSellStaysOnTheBookAndIsCancelledFromOpenOrders() throws Exception {
        String me = wallet("100", null);
        ExchangeActivity screen = sellOnTheBook(me);
        assertEquals("20.0000000", offers(me).get(0).getAmount());

        // Cancels the single row in OpenOrdersActivity behind the PIN. The test passes once
        // Horizon lists no offers for the account.
        tap(screen.findViewById(R.id.openOrdersButton));
        OpenOrdersActivity orders = open(OpenOrdersActivity.class, waitForStarted(screen, OpenOrdersActivity.class));
        RecyclerView list = orders.findViewById(R.id.recyclerOpenOrders);
        waitForTheOpenOrder(list);
        tap(list.getChildAt(0).findViewById(R.id.btn_cancel));
        givePin(orders, "5555");
        // Comparing with Boolean.TRUE passes only when the query returned true, that is, when the
        // offer list came back empty.
        idleUntil("the cancel", () -> quiet(() -> offers(me).isEmpty()) == Boolean.TRUE);
    }

    @Test
    public void theBookShowsItsRowsAndAnOpenOrderIsCancelledOnTheScreen() throws Exception {
        String me = wallet("100", null);
        sellOnTheBook(me);

        // A second screen with empty fields shows the resting offer in the first sell row as price
        // 200, amount 20. getGlobalVisibleRect must also be true, so the row is actually on
        // screen.
        ExchangeActivity again = trade("", "");
        View row = again.findViewById(R.id.rl_box_sell_1);
        idleUntil("the book", () -> visibleTexts(row).containsAll(List.of("200", "20")));
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        RecyclerView orders = again.findViewById(R.id.openOrdersList);
        waitForTheOpenOrder(orders);
        // The exchange screen's own open-orders list has a cancel button labelled with the cancel
        // string.
        Button cancel = orders.getChildAt(0).findViewById(R.id.btn_cancel);
        assertEquals(again.getString(R.string.cancel), cancel.getText().toString());
        tap(cancel);
        givePin(again, "5555");
        idleUntil("the cancel", () -> quiet(() -> offers(me).isEmpty()) == Boolean.TRUE);
    }

    @Test
    public void theBookShowsAnAmountOfAThousandOrMore() throws Exception {
        wallet("100", null);
        KeyPair seller = other("2000");
        servers.horizonLive.issue(seller.getAccountId(), IRT, "0");
        // An offer of 1500 at 100 must show its amount with a thousands separator, as "1,500".
        submit(seller, new ManageSellOfferOperation.Builder(new AssetTypeNative(), Asset.create(IRT), "1500", "100").build());
        ExchangeActivity screen = trade("", "");
        idleUntil("the book", () -> visibleTexts(screen.findViewById(R.id.rl_box_sell_1)).containsAll(List.of("100", "1,500")));
    }

    /**
     * Until the open-order loads asked for so far have answered (AsyncTask's serial queue, then the main thread) and the
     * one row is bound: each answer resets the adapter, and a row tapped before it is bound again has no position.
     */
    private static void waitForTheOpenOrder(RecyclerView list) {
        AtomicBoolean answered = new AtomicBoolean();
        // The marker task is queued behind the loads on AsyncTask's serial executor and then
        // posted to the main looper, so once it has run, every load queued before it has posted
        // its answer.
        AsyncTask.execute(() -> new Handler(Looper.getMainLooper()).post(() -> answered.set(true)));
        // With no pending adapter updates and adapter position 0, the row is bound to the current
        // adapter and can be tapped.
        idleUntil("the open order", () -> answered.get() && list.getChildCount() == 1 && !list.hasPendingAdapterUpdates()
                && list.getChildViewHolder(list.getChildAt(0)).getAdapterPosition() == 0);
    }

    @Test
    public void theHomesTradeOpensTheScreenWhosePercentButtonsFillTheAmountAndBackLeaves() throws Exception {
        wallet("100", "500");
        WalletActivity home = home();
        idleUntil("the balances", () -> visibleTexts(home.findViewById(R.id.rv)).contains("100.0000000"));
        tap(home.findViewById(R.id.ll_trade));
        ExchangeActivity screen = open(ExchangeActivity.class, waitForStarted(home, ExchangeActivity.class));
        idleUntil("the pair", () -> "PMN / IRT".equals(((TextView) screen.findViewById(R.id.pairTitle)).getText().toString()));
        ((EditText) screen.findViewById(R.id.priceInput)).setText("100");
        // Tapping sell and then buy checks the switch back; the submit label must then read buy.
        tap(screen.findViewById(R.id.tv_segment_sell));
        tap(screen.findViewById(R.id.tv_segment_buy));
        assertEquals(screen.getString(R.string.buy), ((TextView) screen.findViewById(R.id.submitLabel)).getText().toString());
        // A buy spends IRT: the share of 500 IRT at 100 a PMN.
        int[] ids = {R.id.percent25, R.id.percent50, R.id.percent75, R.id.percent100};
        String[] amounts = {"1.2500000", "2.5000000", "3.7500000", "5.0000000"};
        // Traced for the first button: 25% of 500 IRT is 125 IRT, and 125 / 100 gives 1.25 PMN,
        // shown to seven decimals. At 100% this is 5.
        for (int i = 0; i < ids.length; i++) {
            tap(screen.findViewById(ids[i]));
            assertEquals(amounts[i], ((EditText) screen.findViewById(R.id.amountInput)).getText().toString());
        }
        // The back button finishes the screen.
        tap(screen.findViewById(R.id.backButton));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyPriceAsksNothingAndAnUnderfundedBuyIsRefused() throws Exception {
        String me = wallet("100", "500");
        ExchangeActivity screen = trade("10", "");
        // With no price, submit starts nothing for a result, so no PIN is asked for.
        tap(screen.findViewById(R.id.submitButton));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        ((EditText) screen.findViewById(R.id.priceInput)).setText("100");
        // Buying 10 PMN at 100 needs 1000 IRT against the 500 held. The ledger refuses with
        // op_underfunded, which the toast shows, and neither the balance nor the offers change.
        tap(screen.findViewById(R.id.submitButton));
        givePin(screen, "5555");
        idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("op_underfunded"));
        assertEquals("500.0000000", balance(me, IRT));
        assertEquals(0, offers(me).size());
    }


    @Test
    public void aMarketPickedFromTheListBecomesThePair() throws Exception {
        wallet("100", null);
        ExchangeActivity screen = trade("", "");
        tap(screen.findViewById(R.id.marketSelectLayout));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedFor(screen, MarketsActivity.class.getName());
        MarketsActivity markets = open(MarketsActivity.class, pick.intent);
        RecyclerView list = markets.findViewById(R.id.marketsRecycler);
        idleUntil("the markets", () -> visibleTexts(list).contains("FARM/PMN"));
        // Taps the market through its ll_market view. MarketsActivity then finishes with a result
        // that the test hands back to the exchange screen itself.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView market = row.findViewById(R.id.tv_market);
            if (market != null && "FARM/PMN".equals(market.getText().toString())) tap(row.findViewById(R.id.ll_market));
        }
        assertTrue(markets.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(markets).getResultCode(), shadowOf(markets).getResultIntent());
        // The list shows the market as "FARM/PMN", while the pair title reads "FARM / PMN" with
        // spaces.
        assertEquals("FARM / PMN", ((TextView) screen.findViewById(R.id.pairTitle)).getText().toString());
    }
}
