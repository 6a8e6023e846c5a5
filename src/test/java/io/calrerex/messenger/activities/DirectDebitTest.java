package io.calrerex.messenger.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;

/** A direct-debit mandate: bank and end date, sent for the bank's approval; an end date in the past is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class DirectDebitTest extends FundedAccountTest {

    private DirectDebitActivity fill(int persianYear) {
        DirectDebitActivity screen = open(DirectDebitActivity.class, new Intent(app, DirectDebitActivity.class));
        Spinner banks = screen.findViewById(R.id.spinner_banks);
        idleUntil("the banks", () -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        banks.setSelection(1);
        type(screen, R.id.etv_max_daily_debit, "5");
        type(screen, R.id.etv_max_monthly_debit, "20");
        type(screen, R.id.etv_max_per_trx, "1000000");
        click(screen, R.id.etv_valid_date);
        ((PersianDatePicker) shownDialog().findViewById(R.id.datePickerPersian)).setDisplayDate(persianYear, 1, 1);
        click(shownDialog().getWindow().getDecorView(), R.id.btn_select);
        click(screen, R.id.btn_debit);
        click(shownDialog().getWindow().getDecorView(), R.id.btn_confirm_ok);
        return screen;
    }

    @Test
    public void aMandateIsSentForTheBanksApproval() {
        DirectDebitActivity screen = fill(1407);
        Intent[] page = new Intent[1];
        idleUntil("the bank's page", () -> (page[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("direct-debit/approve"));
        String mandate = servers.wallet.record("mandate", PHONE);
        assertTrue(mandate, mandate.contains("\"bank_code\":\"SSBKIRTH\"") && mandate.contains("\"expiration_date\":\"2028-03"));
    }

    @Test
    public void anEndDateInThePastIsRefused() {
        DirectDebitActivity screen = fill(1400);
        idleUntil("the answer", () -> !screen.findViewById(R.id.progress_bar).isShown());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(servers.wallet.record("mandate", PHONE));
    }
}
