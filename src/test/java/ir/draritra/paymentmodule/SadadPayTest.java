package ir.draritra.paymentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import io.calrerex.messenger.ScreenTest;
import ir.draritra.paymentmodule.Exceptions.BillException;
import ir.draritra.paymentmodule.Exceptions.ChargeNotAvailableException;
import ir.draritra.paymentmodule.Exceptions.MerchantIdException;
import ir.draritra.paymentmodule.Model.ChargeItem;
import ir.draritra.paymentmodule.Model.Model_Toll_TypesList_ForApp;
import ir.draritra.paymentmodule.Model.TopupItem;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Screen.Main.View_Main;
import ir.draritra.paymentmodule.dialog.MessageDialog;
import ir.draritra.paymentmodule.dialog.SuccessDialog;

/** The payment screen (View_Main) as each SadadPay entry point starts it, paying at the gateway replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SadadPayTest extends ScreenTest {
    static final String PAN = "6037991234567893", PHONE = "09121234567";
    /**
     * Indexed by digit value, so KEYS[c - '0'] gives the id of the key for character c; only the
     * characters '0' to '9' may be typed.
     */
    static final int[] KEYS = {R.id.key_zero_sadadpay, R.id.key_one_sadadpay, R.id.key_two_sadadpay, R.id.key_three_sadadpay,
            R.id.key_four_sadadpay, R.id.key_five_sadadpay, R.id.key_six_sadadpay, R.id.key_seven_sadadpay,
            R.id.key_eight_sadadpay, R.id.key_nine_sadadpay};
    /**
     * A plain Activity rebuilt before each test; its shadow records what the entry points start.
     */
    Activity host;

    /**
     * Lets lambdas call entry points that declare checked exceptions.
     */
    interface Call { void on(Activity host) throws Exception; }

    @Before
    public void gateway() {
        ApiClient.resetClient();
        servers.gateway.addCard(PAN, "12345", "123", "0912", 1_000_000);
        // Both merchant keys share one name, so the title check in start passes for terminal-based
        // and token-based entry points alike.
        servers.gateway.addMerchant("1234", "فروشگاه نمونه");
        servers.gateway.addMerchant("tok-1", "فروشگاه نمونه");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the call starts, once merchant, registration and saved cards are done. */
    private View_Main start(Call call) throws Exception {
        call.on(host);
        // The entry point must have started View_Main for a result; if nothing was started,
        // reading intent fails.
        View_Main screen = open(View_Main.class, shadowOf(host).getNextStartedActivityForResult().intent);
        // The title view is checked for null before its text is read, since the form may not be
        // inflated yet.
        idleUntil("the form", () -> screen.findViewById(R.id.am_merchantTitle_Tv) != null
                && text(screen, R.id.am_merchantTitle_Tv).contains("فروشگاه نمونه") && !loading());
        return screen;
    }

    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getClass().getSimpleName().equals("LoaderDialog")) return true;
        return false;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Types on the keypad of the PIN or CVV2 dialog that a tap on the field opened. */
    private static void keypad(View field, String digits) {
        // The tap opens the keypad dialog, which is then the latest shown dialog; done closes it.
        tap(field);
        Dialog d = shownDialog();
        for (char c : digits.toCharArray()) tap(d.findViewById(KEYS[c - '0']));
        tap(d.findViewById(R.id.key_done_sadadpay));
    }

    private static void fill(View_Main s, String pan, String pin) {
        ((EditText) s.findViewById(R.id.am_pan_Et)).setText(pan);
        keypad(s.findViewById(R.id.am_pin2_Et), pin);
        // CVV2 and expiry are filled only when the screen shows them; the year 09 and month 12
        // match the card's "0912".
        if (s.findViewById(R.id.am_cvv2_Ll).getVisibility() == View.VISIBLE) {
            keypad(s.findViewById(R.id.am_cvv2_Et), "123");
            ((EditText) s.findViewById(R.id.am_expireDateMonth_Et)).setText("12");
            ((EditText) s.findViewById(R.id.am_expireDateYear_Et)).setText("09");
        }
    }

    private static Dialog pay(View_Main s, Class<? extends Dialog> answer) {
        tap(s.findViewById(R.id.am_pay_Bt));
        idleUntil(answer.getSimpleName(), () -> answer.isInstance(shownDialog()) && shownDialog().isShowing());
        return shownDialog();
    }

    private static List<String> texts(Dialog d) { return visibleTexts(d.getWindow().getDecorView()); }

    @Test
    public void buyWithTokenPaysAndReturnsTheReceipt() throws Exception {
        SadadPay.setReceiptInformation(host, R.drawable.ab, "رسید فروشگاه");
        View_Main s = start(h -> SadadPay.setup_buy_withToken(h, "tok-1", "1234", "5678", PHONE, 250000, false));
        // 250000 is shown with comma grouping and the rial label.
        assertEquals("250,000 ریال", text(s, R.id.am_amount_Tv));
        for (int title : new int[]{R.id.am_amountTitle_Tv, R.id.am_panTitle_Tv, R.id.am_cvv2Title_Tv, R.id.am_expireDateTitle_Tv})
            assertTrue(text(s, title).length() > 0);   // each field says what it asks
        fill(s, PAN, "12345");
        Dialog receipt = pay(s, SuccessDialog.class);
        // Pulls the digits of the Reference field from the payments JSON; the greedy leading .*
        // takes the last Reference if there are several.
        String ref = servers.gateway.payments().replaceAll(".*\"Reference\":\"(\\d+)\".*", "$1");
        assertTrue(texts(receipt).toString(), texts(receipt).contains(ref));
        assertTrue(texts(receipt).contains("رسید فروشگاه"));
        // 1,000,000 − 250,000 = 750,000.
        assertEquals(750_000, servers.gateway.balance(PAN));
        tap(receipt.findViewById(R.id.btn_dlg_success_return));
        assertEquals(0, shadowOf(s).getResultCode());   // paid, as ReceiveActivity and PreinvoiceKycActivity read it
        // The reference the receipt showed is also handed back to the caller as referenceNo.
        assertEquals(ref, shadowOf(s).getResultIntent().getStringExtra("referenceNo"));
    }

    @Test
    public void wrongPinAndShortCardNumberAreRefusedAndCancelIsAnswered() throws Exception {
        View_Main s = start(h -> SadadPay.setup_buy_withToken(h, "tok-1", "1234", "5678", PHONE, 250000, false));
        // A nine-digit card number is refused on the field itself, without a dialog or a call to
        // the gateway.
        fill(s, "603799123", "12345");
        tap(s.findViewById(R.id.am_pay_Bt));
        idleUntil("the card error", () -> ((EditText) s.findViewById(R.id.am_pan_Et)).getError() != null);
        fill(s, PAN, "54321");
        Dialog error = pay(s, MessageDialog.class);
        // The correct PAN with PIN 54321 reaches the gateway, which answers with a wrong-PIN
        // message.
        assertTrue(texts(error).toString(), texts(error).contains("رمز دوم کارت اشتباه است"));
        tap(error.findViewById(R.id.ll_dialog_message_sadadpay_back));
        idleUntil("the message closed", () -> !error.isShowing());
        // Neither refusal left a payment on record.
        assertEquals("[]", servers.gateway.payments());
        tap(s.findViewById(R.id.ll_toolbar_back));   // as the cancel button
        idleUntil("the cancel", s::isFinishing);
        assertEquals(1, shadowOf(s).getResultCode());   // cancelled, in the callers' codes
    }

    @Test
    public void theCallersPlaceholderIdsAreRefused() {
        try {
            SadadPay.setup_buy_withToken(host, "tok-1", "YOUR_TERMINAL_ID", "YOUR_MERCHANT_ID", PHONE, 250000, false);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // if the call returns normally.
            throw new AssertionError("started");
        } catch (Exception e) {
            assertTrue(e instanceof MerchantIdException);
        }
        // Nothing was started for the placeholder ids.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void buySavesTheCardThenPaysWithItAndADynamicPin() throws Exception {
        ArrayList<MultiplexingRow> rows = new ArrayList<>();
        // One split row sends the full 120,000 to a single IBAN, which must then appear in the
        // payment record.
        rows.add(new MultiplexingRow("IR820540102680020817909002", 120000));
        Multiplexing split = new Multiplexing("Amount", rows);
        View_Main s = start(h -> SadadPay.setup_buy(h, PHONE, 120000, 11, "1234", "5678", false, "inv11", split));
        fill(s, PAN, "12345");
        // Ticking add-card before paying is what makes the gateway save the card.
        tap(s.findViewById(R.id.am_addCard_Ll));
        pay(s, SuccessDialog.class);
        idleUntil("the card saved", () -> servers.gateway.savedCards().contains(PAN));
        assertTrue(servers.gateway.payments(), servers.gateway.payments().contains("IR820540102680020817909002"));

        View_Main again = start(h -> SadadPay.setup_buy(h, PHONE, 30000, 12, "1234", "5678", false));
        AutoCompleteTextView pan = again.findViewById(R.id.am_pan_Et);
        tap(pan);
        pan.setText("6037");
        // Typing the first four digits narrows the saved cards offered to the one just stored.
        idleUntil("the saved card offered", () -> pan.getAdapter().getCount() == 1);
        pan.showDropDown();   // Robolectric reports the screen's window as gone, so the filter's answer opens no list as on a phone
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        idleUntil("the list laid out", () -> list.getChildCount() == 1);
        tap(list.getChildAt(0));
        // Picking the entry fills the masked form of the card and closes the popup.
        idleUntil("the saved card picked", () -> pan.getText().toString().equals("6037-99**-****-7893") && !pan.isPopupShowing());
        tap(again.findViewById(R.id.ll_otp_request));
        idleUntil("the dynamic PIN", () -> servers.gateway.otp(PAN) != null);
        // The one-time code the gateway issued for PAN is typed as PIN2.
        keypad(again.findViewById(R.id.am_pin2_Et), servers.gateway.otp(PAN));
        keypad(again.findViewById(R.id.am_cvv2_Et), "123");
        pay(again, SuccessDialog.class);
        // 1,000,000 − 120,000 − 30,000 = 850,000.
        assertEquals(850_000, servers.gateway.balance(PAN));
    }

    @Test
    public void billIsPaidAndAnUninquiredMciBillRefused() throws Exception {
        View_Main s = start(h -> SadadPay.setup_bill(h, PHONE, "1234567890222", "15012320", 7, "1234", "5678", null));
        // The screen shows 150,000 rials for this bill and pay id.
        assertEquals("150,000 ریال", text(s, R.id.am_amount_Tv));
        fill(s, PAN, "12345");
        Dialog receipt = pay(s, SuccessDialog.class);
        assertEquals("1234567890222", ((TextView) receipt.findViewById(R.id.tv_dlg_success_billid)).getText().toString());
        assertTrue(servers.gateway.payments(), servers.gateway.payments().contains("\"BillId\":\"1234567890222\""));
        // 1,000,000 − 150,000 = 850,000.
        assertEquals(850_000, servers.gateway.balance(PAN));
        try {
            // An MCI bill with no prior inquiry throws BillException instead of starting the
            // screen.
            SadadPay.setup_mciBill(host, PHONE, "09191234567", SadadPay.InquiryMciBillType.MIANDORE, 8, "1234", "5678");
            throw new AssertionError("started");
        } catch (BillException expected) {
        }
    }

    @Test
    public void aBillPaidAlreadyIsRefused() throws Exception {
        Dialog answer = null;
        // The same bill is paid twice: the first try must succeed and the second must end in a
        // message dialog; answer keeps the last one.
        for (Class<? extends Dialog> expected : List.of(SuccessDialog.class, MessageDialog.class)) {
            View_Main s = start(h -> SadadPay.setup_bill(h, PHONE, "1234567890222", "15012320", 7, "1234", "5678", null));
            fill(s, PAN, "12345");
            answer = pay(s, expected);
        }
        assertTrue(texts(answer).toString(), texts(answer).contains("این قبض قبلاً پرداخت شده است"));
        // Only the first payment was taken: 1,000,000 − 150,000 = 850,000.
        assertEquals(850_000, servers.gateway.balance(PAN));
    }

    @Test
    public void chargeFromTheCatalogueGivesItsPin() throws Exception {
        List<ChargeItem> items = new ArrayList<>();
        SadadPay.getAvailableChargeItems(host, new SadadPay.GetAvailableChargeItemsCallback() {
            public void onGetAvailableChargeItemsCallbackSuccess(List<ChargeItem> list) { items.addAll(list); }
            public void onGetAvailableChargeItemsCallbackError(String message) { throw new AssertionError(message); }
        });
        // The catalogue must be loaded before setup_charge, which checks amounts against it.
        idleUntil("the catalogue", () -> !items.isEmpty());
        try {
            // 30,000 is not offered for this operator, so the call throws; 20,000 below is
            // accepted.
            SadadPay.setup_charge(host, PHONE, "0935", 30000, null, 5, "1234", "5678", null);
            throw new AssertionError("started");
        } catch (ChargeNotAvailableException expected) {
        }
        View_Main s = start(h -> SadadPay.setup_charge(h, PHONE, "0935", 20000, null, 5, "1234", "5678", null));
        fill(s, PAN, "12345");
        Dialog receipt = pay(s, SuccessDialog.class);
        assertTrue(texts(receipt).toString(), texts(receipt).contains("خرید شارژ موفق"));
        String pin = ((TextView) receipt.findViewById(R.id.tv_dlg_success_charge_pin)).getText().toString();
        tap(receipt.findViewById(R.id.holder_charge_pin_copy));
        // The copy control puts the shown PIN on the clipboard as the first item of the primary
        // clip.
        assertEquals(pin, ((ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // 1,000,000 − 20,000 = 980,000.
        assertEquals(980_000, servers.gateway.balance(PAN));
    }

    @Test
    public void topupAndInternetPackagePayThePlanWithTax() throws Exception {
        List<TopupItem> items = new ArrayList<>();
        SadadPay.getAvailableTopupItems(host, new SadadPay.GetAvailableTopupItemsCallback() {
            public void onGetAvailableTopupItemsCallbackSuccess(List<TopupItem> list) { items.addAll(list); }
            public void onGetAvailableTopupItemsCallbackError(String message) { throw new AssertionError(message); }
        });
        SadadPay.getAvailableInternetItems(host, new SadadPay.GetAvailableInternetItemsCallback() {
            public void onGetAvailableInternetItemsCallbackSuccess(List<TopupItem> list) { items.addAll(list); }
            public void onGetAvailableInternetItemsCallbackError(String message) { throw new AssertionError(message); }
        });
        // The topup and internet catalogues together give six items; both must be loaded before
        // either setup call.
        idleUntil("the catalogues", () -> items.size() == 6);
        View_Main s = start(h -> SadadPay.setup_topupcharge(h, PHONE, "0935", 20000, 101, "09351234567", 6, "1234", "5678", null));
        // Plan 101 at 20,000 is shown as 21,800, that is 20,000 plus 9%; the internet package
        // below shows 54,500 likewise.
        idleUntil("the plan", () -> text(s, R.id.am_amount_Tv).equals("21,800 ریال"));
        fill(s, PAN, "12345");
        pay(s, SuccessDialog.class);
        View_Main net = start(h -> SadadPay.setup_internet(h, PHONE, "0919", 201, "09191234567", 7, "1234", "5678", null));
        idleUntil("the package", () -> text(net, R.id.am_amount_Tv).equals("54,500 ریال"));
        fill(net, PAN, "12345");
        Dialog receipt = pay(net, SuccessDialog.class);
        assertTrue(texts(receipt).toString(), texts(receipt).contains("خرید اینترنت موفق"));
        // Both amounts with tax come off the card.
        assertEquals(1_000_000 - 21_800 - 54_500, servers.gateway.balance(PAN));
    }

    @Test
    public void tollMethodsDoNothingAsTheyStand() throws Exception {
        // A one-element array, so the anonymous callback can record the message.
        String[] error = new String[1];
        SadadPay.getTollTravelTypes(host, new SadadPay.GetTollTravelTypesCallback() {
            public void onGetTollTravelTypesCallbackSuccess(List<Model_Toll_TypesList_ForApp> items) { }
            public void onGetTollTravelTypesCallbackError(String message) { error[0] = message; }
        });
        // Neither toll call starts an activity; the travel-types request reports
        // "NotAvailableMethod" through its error callback.
        SadadPay.setup_toll(host, PHONE, "0012345678", "1", "t", 1);
        SadadPay.setup_toll_withToken(host, PHONE, "0012345678", "1", "t", 10000, "r");
        assertEquals("NotAvailableMethod", error[0]);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
