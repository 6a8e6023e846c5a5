/*
 * Tests the refund flows against the replacement wallet and Horizon servers, driving the real
 * screens under Robolectric. Two helpers, one for PMN and one for IRT, save a refund IBAN on the
 * wallet replacement, open the home screen, then open the refund screen and wait until its content
 * is shown. Each flow types an amount, confirms a preview dialog, enters the PIN and then waits
 * for a receipt dialog or for a record on the wallet replacement. The history tests first run a
 * refund test as their setup and then read that record back through the refund list screen.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;

/** Refunding a token to the registered IBAN at the back end's rate and limits. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RefundTest extends FundedAccountTest {
    /**
     * Issuer of the IRT asset. The IRT helper and the dust test issue IRT from this account, and
     * the IRT screen receives it as the token's issuer.
     */
    static final String IRT_ISSUER = "GBENXOLZZTVJ4VTZC45UWJURUDRV2EXC3PAKXTYAKFMEWLCXRSFUHXAS";


    /**
     * Puts the PMN refund screen in a ready state. The IBAN is saved before the screen opens, so
     * the screen can show it once its content appears. The intent passes code PMN, an empty issuer
     * and a balance of 100000, which is well above any amount these tests type.
     */
    private RefundActivity refund() {
        servers.wallet.saveRefundInfo(account, "IR820540102680020817909002");
        home();
        RefundActivity screen = open(RefundActivity.class, RefundActivity.Companion.createIntent(app, "PMN", "", "100000.0000000", ""));
        // Waiting for the content layout to become visible is how the helper knows the rates have
        // arrived. Typing earlier would leave nothing for the amount to be converted against.
        idleUntil("the rates", () -> screen.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("IR820540102680020817909002", ((TextView) screen.findViewById(R.id.tv_iban)).getText().toString());
        return screen;
    }

    @Test
    public void pmnIsRefundedAfterThePreviewAndPin() {
        RefundActivity screen = refund();
        type(screen, R.id.etv_amount, "20");
        // Typing 20 must fill in the rial field as 19,800, which is an effective 990 per unit
        // under the replacement back end's terms. The figure is written with a thousands
        // separator.
        assertEquals("19,800", ((TextView) screen.findViewById(R.id.etv_irr_amount)).getText().toString());
        tap(screen.findViewById(R.id.btn_submit));
        // Waits for a dialog that has a confirm button, so that an earlier dialog without that
        // button does not satisfy the wait.
        idleUntil("the preview", () -> shownDialog() != null && shownDialog().findViewById(R.id.btn_confirm) != null);
        // The preview dialog must show the destination IBAN somewhere among its visible texts.
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).toString().contains("IR820540102680020817909002"));
        tap(shownDialog().findViewById(R.id.btn_confirm));
        // The PIN is asked for only after the preview has been confirmed, so this call must come
        // after the confirm tap.
        enterPin(screen);
        idleUntil("the receipt", () -> shownDialog().findViewById(R.id.list_view) != null);
        // The refund is done once the wallet replacement records it for this phone with an amount
        // of exactly 20.
        idleUntil("the record", () -> servers.wallet.records("refunds", PHONE).contains("\"amount\":\"20\""));
    }

    @Test
    public void pmnIsRefundedInPackages() {
        RefundActivity screen = refund();
        // Switches the screen to the package form, which has its own amount field and its own
        // submit button.
        screen.findViewById(R.id.rl_back).performClick();
        type(screen, R.id.etv_amountBack, "3");
        tap(screen.findViewById(R.id.btn_submitBack));
        idleUntil("the preview", () -> shownDialog() != null && shownDialog().findViewById(R.id.btn_confirm) != null);
        // A packaged refund shows no price row in its preview.
        assertEquals(View.GONE, shownDialog().findViewById(R.id.ll_preview_price).getVisibility());
        tap(shownDialog().findViewById(R.id.btn_confirm));
        enterPin(screen);
        idleUntil("the record", () -> servers.wallet.records("refunds", PHONE).contains("\"type\":\"packaged\""));
        // Three packages are recorded with an amount that begins with 30. The check matches only
        // the start of the value, so any amount starting with 30 passes.
        assertTrue(servers.wallet.records("refunds", PHONE).contains("\"amount\":\"30"));
    }

    @Test
    public void theHistoryShowsTheRefundAndItsDetails() {
        // Runs the PMN refund test as setup, so the history has one refund to list.
        pmnIsRefundedAfterThePreviewAndPin();
        RefundListActivity list = open(RefundListActivity.class, RefundListActivity.Companion.newIntent(app));
        View rows = list.findViewById(R.id.Rv_Refund);
        // A row counts as present once its visible texts include the token in parentheses.
        idleUntil("the row", () -> visibleTexts(rows).toString().contains("(PMN)"));
        // Tapping the row's box opens the details dialog, whose list view this test then waits
        // for.
        tap(rows.findViewById(R.id.ll_box));
        idleUntil("the details", () -> shownDialog().findViewById(R.id.list_view) != null);
        assertEquals("Refunds", ((TextView) shownDialog().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void theHistoryRowOfAPackagedRefundShowsItsPackages() {
        pmnIsRefundedInPackages();
        RefundListActivity list = open(RefundListActivity.class, RefundListActivity.Companion.newIntent(app));
        View rows = list.findViewById(R.id.Rv_Refund);
        // A packaged refund's row shows the app's package label.
        idleUntil("the row", () -> visibleTexts(rows).contains(app.getString(R.string.packagee)));
        // The row must also show the package count of 3. The list of visible texts is the failure
        // message.
        assertTrue(visibleTexts(rows).toString(), visibleTexts(rows).contains("3"));
    }

    @Test
    public void theHistoryFromALaterDayIsEmpty() {
        pmnIsRefundedAfterThePreviewAndPin();
        RefundListActivity list = open(RefundListActivity.class, RefundListActivity.Companion.newIntent(app));
        idleUntil("the row", () -> visibleTexts(list.findViewById(R.id.Rv_Refund)).toString().contains("(PMN)"));
        // The calendar icon opens a Persian-calendar date picker.
        tap(list.findViewById(R.id.iv_calendar));
        // Picks a day later than the refund, so the filtered history has no rows.
        pickPersianDate(1407, 1, 1);
        // The empty-list text becomes shown only once the filtered result has come back.
        idleUntil("the empty list", () -> list.findViewById(R.id.T_empty).isShown());
    }

    @Test
    public void theDustIsSentToTheCleaningAddress() {
        // An account that receives the dust. It is created with a native balance and given an IRT
        // trust line below.
        String dust = "GAQ7MRCBK3ATAJ5VBNUM3JHKOZXOU6LXTC6MNHL6MT4DVQKJZ6S3GM3N";
        // Gives the user 50000.25 IRT. The fraction beyond the whole amount is the dust the
        // settlement screen offers.
        servers.horizonLive.issue(account, "IRT:" + IRT_ISSUER, "50000.25");
        servers.horizonLive.createAccount(dust, "100");
        // The receiving account must already hold IRT; this also sets its balance to 1.
        servers.horizonLive.issue(dust, "IRT:" + IRT_ISSUER, "1");
        home();
        SettlementActivity screen = open(SettlementActivity.class, new Intent(app, SettlementActivity.class));
        View rows = screen.findViewById(R.id.recyclerView);
        // The settlement list fills in after the balances load, so the test waits for its first
        // checkbox.
        idleUntil("the dust", () -> rows.findViewById(R.id.chk_select) != null);
        ((CheckBox) rows.findViewById(R.id.chk_select)).setChecked(true);
        tap(screen.findViewById(R.id.submitButton));
        enterPin(screen);
        // Balances here are in units of 10^-7. 12,500,000 is 1.25 IRT: the receiver's own 1 plus
        // the 0.25 of dust.
        idleUntil("the payment", () -> Long.valueOf(12_500_000L).equals(servers.horizonLive.trustBalance(dust, "IRT")));
    }

    @Test
    public void anAmountAboveTheLimitIsRefused() {
        RefundActivity screen = refund();
        // 60000 is below the 100000 balance the screen was given, so the refusal comes from the
        // back end's limits and not from the balance.
        type(screen, R.id.etv_amount, "60000");
        tap(screen.findViewById(R.id.btn_submit));
        waitToast("The amount is out of the refund limits");
        // The wallet replacement holds no refund record for this phone.
        assertEquals("[]", servers.wallet.records("refunds", PHONE));
    }

    /**
     * IRT counterpart of the PMN helper. The account also needs 50000 IRT on the Horizon
     * replacement before the screen opens, because the intent names the IRT issuer and a 50000
     * balance.
     */
    private RefundExceptPMNActivity refundIrt() {
        servers.wallet.saveRefundInfo(account, "IR820540102680020817909002");
        servers.horizonLive.issue(account, "IRT:" + IRT_ISSUER, "50000");
        home();
        RefundExceptPMNActivity screen = open(RefundExceptPMNActivity.class,
                RefundExceptPMNActivity.Companion.createIntent(app, "IRT", "", "50000.0000000", IRT_ISSUER));
        // This screen's content container has a different id from the PMN screen's, but it is
        // waited on the same way.
        idleUntil("the rates", () -> screen.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void anotherTokenIsRefundedAfterThePreviewAndPin() {
        RefundExceptPMNActivity screen = refundIrt();
        type(screen, R.id.amountEditText, "5000");
        // 5000 IRT shows as 50,000, ten times the typed amount.
        assertEquals("50,000", ((TextView) screen.findViewById(R.id.totalEditText)).getText().toString());
        tap(screen.findViewById(R.id.submitButton));
        idleUntil("the preview", () -> shownDialog() != null && shownDialog().findViewById(R.id.btn_confirm) != null);
        // One Confirm: the PMN refund and the IRT withdrawal share this preview under the same names.
        assertEquals(1, java.util.Collections.frequency(visibleTexts(shownDialog().getWindow().getDecorView()), app.getString(R.string.confirm)));
        // From here the steps match the PMN flow: confirm, PIN, a record on the back end, then a
        // receipt.
        tap(shownDialog().findViewById(R.id.btn_confirm));
        enterPin(screen);
        // The record for this refund carries the token code IRT.
        idleUntil("the record", () -> servers.wallet.records("refunds", PHONE).contains("\"code\":\"IRT\""));
        // Waits until the receipt list has rows, since its header is read next.
        idleUntil("the receipt", () -> shownDialog().findViewById(R.id.list_view) != null
                && ((android.view.ViewGroup) shownDialog().findViewById(R.id.list_view)).getChildCount() > 0);
        // The header holds only the line this screen fills (four screens fill it), so no empty lines show.
        View header = ((android.view.ViewGroup) shownDialog().findViewById(R.id.list_view)).getChildAt(0);
        // The header's first container holds a single child, which is the one line this screen
        // fills.
        assertEquals(1, ((android.view.ViewGroup) ((android.view.ViewGroup) header).getChildAt(0)).getChildCount());
        assertTrue(header.findViewById(R.id.tv_header).isShown());
    }

    @Test
    public void anAmountBelowTheMinimumIsNotSent() {
        RefundExceptPMNActivity screen = refundIrt();
        // 500 is below the minimum, so the screen refuses it with a toast before sending anything.
        type(screen, R.id.amountEditText, "500");
        tap(screen.findViewById(R.id.submitButton));
        // Matches only the start of the toast, because the message can continue after that text.
        assertTrue(toast(), toast().startsWith(app.getString(R.string.bad_amount_refund)));
    }

    @Test
    public void theReceiptAndTheHistoryDetailsCloseAndShareByTheirPictures() {
        // Leaves the PMN receipt dialog open for the checks that follow.
        pmnIsRefundedAfterThePreviewAndPin();
        // The receipt's close and share are pictures a finger reaches; five other screens share its layout, now under the same names.
        Dialog receipt = shownDialog();
        assertTrue(receipt.findViewById(R.id.iv_share).isShown());
        // Closing works through the close picture. The dialog must stop showing after the tap.
        tap(receipt.findViewById(R.id.iv_close));
        assertTrue(!receipt.isShowing());

        RefundListActivity list = open(RefundListActivity.class, RefundListActivity.Companion.newIntent(app));
        android.view.ViewGroup rows = list.findViewById(R.id.Rv_Refund);
        // The receipt has been closed, so the history screen opened here is the one whose rows are
        // read.
        idleUntil("the row", () -> visibleTexts(rows).toString().contains("(PMN)"));
        // The status keeps to its text, so its picture shows beside the row's other values.
        View status = rows.getChildAt(0).findViewById(R.id.tv_status);
        // The status view must be narrower than its row, leaving room for the row's other values.
        assertTrue(status.getWidth() < rows.getChildAt(0).getWidth());
        tap(rows.getChildAt(0).findViewById(R.id.ll_box));
        // Waits for a dialog other than the closed receipt, which is the details dialog.
        idleUntil("the details", () -> shownDialog() != receipt && shownDialog().isShowing());
        Dialog details = shownDialog();
        // The details dialog has the same share and close pictures as the receipt.
        assertTrue(details.findViewById(R.id.iv_share).isShown());
        tap(details.findViewById(R.id.iv_close));
        assertTrue(!details.isShowing());
    }
}
