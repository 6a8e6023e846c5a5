package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;

/** Refunding a token to the registered IBAN at the back end's rate and limits. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class RefundTest extends FundedAccountTest {

    private RefundActivity refund() {
        servers.wallet.saveRefundInfo(account, "IR820540102680020817909002");
        home();
        RefundActivity screen = open(RefundActivity.class, RefundActivity.Companion.createIntent(app, "PMN", "", "100000.0000000", ""));
        idleUntil("the rates", () -> screen.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("IR820540102680020817909002", ((TextView) screen.findViewById(R.id.tv_iban)).getText().toString());
        return screen;
    }

    @Test
    public void pmnIsRefundedAfterThePreviewAndPin() {
        RefundActivity screen = refund();
        type(screen, R.id.etv_amount, "20");
        assertEquals("19,800", ((TextView) screen.findViewById(R.id.etv_irr_amount)).getText().toString());
        click(screen, R.id.btn_submit);
        idleUntil("the preview", () -> shownDialog() != null && shownDialog().findViewById(R.id.btn_confirm) != null);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).toString().contains("IR820540102680020817909002"));
        click(shownDialog().getWindow().getDecorView(), R.id.btn_confirm);
        enterPin(screen);
        idleUntil("the receipt", () -> shownDialog().findViewById(R.id.list_view) != null);
        idleUntil("the record", () -> servers.wallet.records("refunds", PHONE).contains("\"amount\":\"20\""));
    }

    @Test
    public void anAmountAboveTheLimitIsRefused() {
        RefundActivity screen = refund();
        type(screen, R.id.etv_amount, "60000");
        click(screen, R.id.btn_submit);
        waitToast("The amount is out of the refund limits");
        assertEquals("[]", servers.wallet.records("refunds", PHONE));
    }
}
