package ir.draritra.paymentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import io.calrerex.messenger.ScreenTest;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Screen.CardToCard.View_CardToCard;
import ir.draritra.paymentmodule.Screen.CardToCard.dialogs.SuccessDialog;
import ir.draritra.paymentmodule.Screen.CardToCard.dialogs.VerificationDialog;
import ir.draritra.paymentmodule.dialog.MessageDialog;

/** Card to card (View_CardToCard) with the extras its screen takes: an expired card refused, then a transfer after the destination inquiry. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardToCardTest extends ScreenTest {
    /**
     * SRC and OLD share PIN2 12345 and CVV2 123 with a 500,000 balance but differ in expiry:
     * "0912" against "0312", matching the years 09 and 03 that the tests type. DEST starts at
     * zero.
     */
    static final String SRC = "6037991234567893", OLD = "5892105555666673", DEST = "6274129876543219";

    private static void text(View_CardToCard s, int id, String value) { ((EditText) s.findViewById(id)).setText(value); }

    /**
     * Every call uses the same PIN2, CVV2, month 12, destination and amount of 100,000; only the
     * source card and expiry year vary. The wait succeeds only when the dialog on top is of the
     * expected class and is showing.
     */
    private static Dialog send(View_CardToCard s, String pan, String year, Class<? extends Dialog> answer) {
        text(s, R.id.am_pan_Et, pan);
        text(s, R.id.am_pin2_Et, "12345");
        text(s, R.id.am_cvv2_Et, "123");
        text(s, R.id.am_expireDateYear_Et, year);
        text(s, R.id.am_expireDateMonth_Et, "12");
        text(s, R.id.am_panTo_Et, DEST);
        text(s, R.id.am_amount_Et, "100000");
        tap(s.findViewById(R.id.am_pay_Bt));
        idleUntil(answer.getSimpleName(), () -> answer.isInstance(shownDialog()) && shownDialog().isShowing());
        return shownDialog();
    }

    /**
     * Matches by simple class name, so any showing dialog named LoaderDialog counts as loading.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getClass().getSimpleName().equals("LoaderDialog")) return true;
        return false;
    }

    /** The screen as its entry point opens it, with the gateway's banks loaded. */
    private View_CardToCard opened() {
        ApiClient.resetClient();
        servers.gateway.addCard(SRC, "12345", "123", "0912", 500_000);
        servers.gateway.addCard(OLD, "12345", "123", "0312", 500_000);
        servers.gateway.addCard(DEST, "11111", "321", "0812", 0);
        servers.gateway.addMerchant("1234", "انتقال کارت");
        // terminalId "1234" matches the merchant added just above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), View_CardToCard.class).putExtra("appId", "app")
                .putExtra("userName", "user").putExtra("password", "pass").putExtra("cardToCardToken", "c2c")
                .putExtra("phoneNumber", "09121234567").putExtra("terminalId", "1234").putExtra("merchantId", "5678");
        View_CardToCard s = open(View_CardToCard.class, intent);
        // Pay is enabled only after the bank data has arrived and no loader is showing, so filling
        // the form earlier could race the screen.
        idleUntil("the banks", () -> servers.gateway.payments() != null && !loading() && s.findViewById(R.id.am_pay_Bt).isEnabled());
        return s;
    }

    /** A good card's transfer: the inquiry names the destination's holder, its confirmation moves the amount. */
    private void transfers(View_CardToCard s) {
        // SRC with year 09 matches its stored expiry, so the gateway answers with the inquiry
        // dialog rather than an error.
        Dialog inquiry = send(s, SRC, "09", VerificationDialog.class);
        // The holder line ends with DEST's last four digits, 3219.
        assertTrue(visibleTexts(inquiry.getWindow().getDecorView()).toString(), visibleTexts(inquiry.getWindow().getDecorView()).contains("دارنده کارت 3219"));
        assertTrue(visibleTexts(inquiry.getWindow().getDecorView()).contains(inquiry.getContext().getString(R.string.sadadpay_inquiry_title)));
        tap(inquiry.findViewById(R.id.btn_dialog_cardtocard_estelam_confirm));
        idleUntil("the result", () -> shownDialog() instanceof SuccessDialog);
        // 500,000 − 100,000 = 400,000 left on SRC; DEST goes from 0 to 100,000.
        assertEquals(400_000, servers.gateway.balance(SRC));
        assertEquals(100_000, servers.gateway.balance(DEST));
    }

    @Test
    public void expiredCardRefusedThenTransferAfterInquiry() {
        View_CardToCard s = opened();
        for (int title : new int[]{R.id.am_panTitle_Tv, R.id.am_panToTitle_Tv, R.id.am_amountTitle_Tv, R.id.am_pin2Title_Tv, R.id.am_cvv2Title_Tv, R.id.am_expireDateTitle_Tv})
            assertTrue(((TextView) s.findViewById(title)).getText().length() > 0);   // each field says what it asks
        // OLD typed with year 03 matches its stored "0312" expiry, and the gateway refuses it with
        // a failure message dialog.
        Dialog error = send(s, OLD, "03", MessageDialog.class);
        assertTrue(visibleTexts(error.getWindow().getDecorView()).toString().contains("عملیات ناموفق بود"));
        tap(error.findViewById(R.id.ll_dialog_message_sadadpay_back));
        // The same screen is reused, so the message must close before transfers types over the
        // fields.
        idleUntil("the message closed", () -> !error.isShowing());
        transfers(s);
    }

    /** With the app in Persian the amount field shows Persian digits grouped by U+066C: the gateway and the inquiry dialog read it, and the transfer completes. */
    @Test
    public void inPersianATransferToAGoodCardCompletes() {
        // The default locale is process-wide, so it is restored in finally even if the transfer
        // fails, leaving later tests unaffected.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            transfers(opened());
        } finally {
            Locale.setDefault(before);
        }
    }
}
