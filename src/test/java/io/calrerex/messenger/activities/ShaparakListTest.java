/*
 * Drives one card purchase end to end, then checks the purchase records screen. afterACardPurchase
 * sets a sale gateway on servers.wallet and buys on the buy screen. It feeds back the card
 * screen's answer and waits for the server to record the purchase and for the receipt. It then
 * opens the records list and keeps the list's RecyclerView in rows. Both tests start from that
 * state: one opens the row's details, the other picks another day in the calendar.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnono.lib.mpl.view.PaymentInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;

/** The purchase records (nothing in the program opens the screen; it is started directly). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShaparakListTest extends SendScreens {

    /**
     * Set by afterACardPurchase; the tests read it only after the helper returns.
     */
    private RecyclerView rows;

    /** One card purchase made on the buy screen, then the records screen showing its row. */
    private ShaparakListActivity afterACardPurchase() throws Exception {
        servers.wallet.saleGateway("PMN", "parsian");
        WalletActivity wallet = home("100");
        ReceiveActivity buy = buyScreen(wallet, "50");
        tap(agreeToTheInvoice().findViewById(R.id.btn_confirm));
        Intent card = waitForStarted(buy, PaymentInitiator.class);
        // Answers the card screen with result code 1 and an enData extra, delivered to the buy
        // screen that started it.
        shadowOf(buy).receiveResult(card, 1, new Intent().putExtra("enData", "card-receipt"));
        idleUntil("the receipt", () -> servers.wallet.records("shaparak", me).contains("parsian"));
        // The buy screen shows the receipt when the answer comes back; shown later, it would be the dialog the calendar's steps take.
        idleUntil("the receipt shown", () -> shownDialog() != null && shownDialog().findViewById(R.id.lv_factor) != null);
        ShaparakListActivity list = open(ShaparakListActivity.class, ShaparakListActivity.Companion.createIntent(app));
        rows = list.findViewById(R.id.rv_shaparak_list);
        // Exactly one row, so getChildAt(0) in the details test is this purchase.
        idleUntil("the row", () -> rows.getChildCount() == 1);
        return list;
    }

    @Test
    public void aCardPurchaseIsListedWithItsDetails() throws Exception {
        afterACardPurchase();
        assertTrue(visibleTexts(rows).toString(), visibleTexts(rows).contains("PMN"));
        tap(rows.getChildAt(0).findViewById(R.id.ll_box));
        idleUntil("the details", () -> shownDialog() != null && shownDialog().findViewById(R.id.txt_title) != null);
        Dialog details = shownDialog();
        assertEquals("Purchases", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(visibleTexts(details.getWindow().getDecorView()).contains("PMN"));
    }

    @Test
    public void anotherDayShowsNoPurchases() throws Exception {
        ShaparakListActivity list = afterACardPurchase();
        tap(list.findViewById(R.id.iv_calender));
        // A day with no purchase: the list must empty and show its empty text, not keep the
        // earlier row.
        pickPersianDate(1400, 1, 1);
        idleUntil("the empty text", () -> list.findViewById(R.id.txt_empty).isShown());
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
