/*
 * Tests direct-debit mandates against the fake wallet server. The mandate helper fills one form
 * for every test, choosing a bank by spinner index and optionally a Persian end date, and confirms
 * it. The approval-page helper then waits for the browser intent to the bank's page. Purchase
 * tests first mark the mandate approved on the server, then pay an invoice through it. They check
 * the debits record and the ledger balance, or a refusal toast when the amount is over the limit.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;

/** A direct-debit mandate (bank, limits, Persian end date) sent for the bank's approval, then a purchase paid by it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DirectDebitTest extends SendScreens {
    /**
     * The number the fake server keys mandates and debits by.
     */
    private static final String PHONE = "989120000031";

    /**
     * Limits are daily 5, monthly 20 and 1,000,000 per transaction. A persianYear of 0 skips the
     * date picker, so the form keeps the end date it loaded.
     */
    private DirectDebitActivity mandate(int bank, int persianYear) {
        DirectDebitActivity screen = open(DirectDebitActivity.class, new Intent(app, DirectDebitActivity.class));
        Spinner banks = screen.findViewById(R.id.spinner_banks);
        // The bank list comes from the server; two entries means it has arrived, and only then is
        // the index valid.
        idleUntil("the banks", () -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        banks.setSelection(bank);
        ((EditText) screen.findViewById(R.id.etv_max_daily_debit)).setText("5");
        ((EditText) screen.findViewById(R.id.etv_max_monthly_debit)).setText("20");
        ((EditText) screen.findViewById(R.id.etv_max_per_trx)).setText("1000000");
        if (persianYear > 0) {
            tap(screen.findViewById(R.id.etv_valid_date));
            pickPersianDate(persianYear, 1, 1);
        }
        tap(screen.findViewById(R.id.btn_debit));
        // Sending asks for confirmation in a dialog first.
        tap(shownDialog().findViewById(R.id.btn_confirm_ok));
        return screen;
    }

    @Test
    public void aMandateIsSentForTheBanksApproval() throws Exception {
        home("100");
        DirectDebitActivity screen = mandate(1, 1407);
        Intent page = waitForBrowser(screen);
        assertTrue(page.getDataString(), page.getDataString().contains("direct-debit/approve"));
        String mandate = servers.wallet.record("mandate", PHONE);
        // Bank index 1 is sent as the first code. The date 1407/1/1 falls in March 2028, hence the
        // expiration prefix.
        assertTrue(mandate, mandate.contains("\"bank_code\":\"SSBKIRTH\"") && mandate.contains("\"expiration_date\":\"2028-03"));
    }

    @Test
    public void anEndDateInThePastIsRefused() throws Exception {
        home("100");
        DirectDebitActivity screen = mandate(1, 1400);
        // A hidden progress bar means the server has answered. 1400/1/1 is March 2021, already
        // past, so no page opens and nothing is stored.
        idleUntil("the answer", () -> !screen.findViewById(R.id.progress_bar).isShown());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(servers.wallet.record("mandate", PHONE));
    }

    @Test
    public void aPurchaseIsPaidByTheApprovedMandate() throws Exception {
        WalletActivity wallet = home("100");
        waitForBrowser(mandate(1, 1407));
        // Stands in for the bank approving the mandate.
        servers.wallet.approveDirectDebit(PHONE);
        buyScreen(wallet, "50");
        Dialog invoice = agreeToTheInvoice();
        ((RadioButton) invoice.findViewById(R.id.rb_direct_debit)).setChecked(true);
        tap(invoice.findViewById(R.id.btn_confirm));
        idleUntil("the debit", () -> servers.wallet.records("debits", PHONE).contains("\"amount\":\"50"));
        // No card-gateway payment may be recorded, so the 50 went only through the debit.
        assertEquals("[]", servers.wallet.records("shaparak", me));
        // 100 funded plus 50 bought, in the ledger's seven-decimal form.
        assertEquals("150.0000000", nativeBalance(me));   // the 50 bought reach the buyer on the ledger
    }

    @Test
    public void aPurchaseAboveTheMandatesLimitIsRefused() throws Exception {
        WalletActivity wallet = home("100");
        waitForBrowser(mandate(1, 1407));
        servers.wallet.approveDirectDebit(PHONE);
        buyScreen(wallet, "2000");   // 2,000,000 rials at 1,000 a token, over the 1,000,000 a transaction
        Dialog invoice = agreeToTheInvoice();
        ((RadioButton) invoice.findViewById(R.id.rb_direct_debit)).setChecked(true);
        tap(invoice.findViewById(R.id.btn_confirm));
        idleUntil("the refusal", () -> toast() != null);
        // The refusal happens before any debit is recorded.
        assertEquals("[]", servers.wallet.records("debits", PHONE));
    }

    /** A pending mandate is sent again with the end date it shows, and a limit past 32 bits loads again. */
    @Test
    public void aPendingMandateIsSentAgainWithItsDateAndItsLargeLimit() throws Exception {
        home("100");
        waitForBrowser(mandate(1, 1407));
        DirectDebitActivity screen = open(DirectDebitActivity.class, new Intent(app, DirectDebitActivity.class));
        EditText perTransaction = screen.findViewById(R.id.etv_max_per_trx);
        // A filled per-transaction field means the pending mandate has loaded into the form.
        idleUntil("the mandate", () -> perTransaction.getText().length() > 0);
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it must survive being sent
        // and reloaded without overflow.
        perTransaction.setText("3000000000");
        tap(screen.findViewById(R.id.btn_debit));
        tap(shownDialog().findViewById(R.id.btn_confirm_ok));
        waitForBrowser(screen);
        DirectDebitActivity again = open(DirectDebitActivity.class, new Intent(app, DirectDebitActivity.class));
        idleUntil("the new limit", () -> "3000000000".equals(((EditText) again.findViewById(R.id.etv_max_per_trx)).getText().toString()));
    }

    private void approved() throws Exception {
        home("100");
        waitForBrowser(mandate(1, 1407));
        servers.wallet.approveDirectDebit(PHONE);
    }

    @Test
    public void theApprovedMandateIsUpdated() throws Exception {
        approved();
        // Bank index 0 with no new date: the update keeps the March 2028 end date from the first
        // mandate.
        DirectDebitActivity screen = mandate(0, 0);
        // The delete button appears only for an existing mandate.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_delete_debit).getVisibility());
        waitForBrowser(screen);
        String mandate = servers.wallet.record("mandate", PHONE);
        // Status 1 is what the record holds after updating an approved mandate.
        assertTrue(mandate, mandate.contains("\"bank_code\":\"FIBKIRTH\"") && mandate.contains("\"expiration_date\":\"2028-03") && mandate.contains("\"status\":1"));
    }

    @Test
    public void theApprovedMandateIsDeleted() throws Exception {
        approved();
        DirectDebitActivity screen = open(DirectDebitActivity.class, new Intent(app, DirectDebitActivity.class));
        idleUntil("the mandate", () -> screen.findViewById(R.id.btn_delete_debit).isShown());
        tap(screen.findViewById(R.id.btn_delete_debit));
        // Deleting closes the screen once the server agrees.
        idleUntil("the screen closed", screen::isFinishing);
        assertNull(servers.wallet.record("mandate", PHONE));
    }

    /**
     * Idles until the screen starts any activity, keeping it in a one-element array for the
     * lambda. It then asserts that it is a VIEW intent, which is how the bank's page opens.
     */
    private static Intent waitForBrowser(DirectDebitActivity screen) {
        Intent[] page = new Intent[1];
        idleUntil("the bank's page", () -> (page[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        return page[0];
    }
}
