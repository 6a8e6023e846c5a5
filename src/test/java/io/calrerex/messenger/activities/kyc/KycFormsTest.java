/*
 * Walks the KYC screens that follow a section, under Robolectric, with the test servers' wallet
 * service standing behind them. Each test first signs in with a fresh mnemonic and PIN 5555, then
 * binds the phone to an account name. From there, paths run: segment list to dynamic form to
 * authenticator choice to pre-invoice; segment list to custom segment; pre-invoice to direct debit
 * or gateway payment; and layer signers shown on their own. Screens the app launches are caught
 * with waitForStarted, then opened by hand from the captured intent. Results are checked against
 * what the wallet service recorded under the phone or public key.
 */
package io.calrerex.messenger.activities.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.TrackingCodesActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel;
import segments.SegmentItem;

/** A section's segments, its dynamic form, a custom segment, the authenticator, the pre-invoice and the tracking codes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KycFormsTest extends ScreenTest {
    /**
     * Fixed phone used both for sign-in and as the key of the service's records; the authenticator
     * key is passed to the pre-invoice and the layer signers.
     */
    static final String PHONE = "989120000031", AUTHENTICATOR = "GDCRZZVEUIU6ZZWCGPMWRH2LLCPMC7CWTJELO47CCERXBLJI3SYTTKPF";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Public key returned by signedIn, used as the record key for tracking codes.
     */
    String pub;

    void signedUp() throws Exception {
        pub = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber(PHONE);
        // Binding makes the account known to the service under the phone, as sign-up would leave
        // it.
        servers.wallet.bindAccount(PHONE, pub, "ali*wallet.example");
    }

    SegmentsActivity segments() {
        // Opens section "1", titled Identity, with 2 as the custom-segment limit; these are the
        // values the hub passes in KycHubTest.
        SegmentsActivity screen = open(SegmentsActivity.class, SegmentsActivity.Companion.newIntent(app, "1", "Identity", 2));
        RecyclerView list = screen.findViewById(R.id.mRecyclerViewSegmentList);
        // Three rows are expected: two segments and, as the third child, the entry that opens the
        // custom-segment dialog.
        idleUntil("the segments", () -> list.getChildCount() == 3);
        return screen;
    }

    static RecyclerView rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        idleUntil("the rows", () -> {
            // Requests a layout on every poll so that items the adapter received after the last
            // pass get attached as children.
            list.requestLayout();
            return list.getChildCount() > 0;
        });
        return list;
    }

    JsonObject fields() {
        // The form values the dynamic form posted, keyed by field id.
        return JsonParser.parseString(servers.wallet.record("fields", PHONE)).getAsJsonObject();
    }

    @Test
    public void formIsFilledAndGoesToItsAuthenticator() throws Exception {
        signedUp();
        SegmentsActivity segments = segments();
        RecyclerView list = segments.findViewById(R.id.mRecyclerViewSegmentList);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(java.util.List.of("Personal", "Documents")));
        tap(list.getChildAt(0));
        // The tapped segment's id travels to the form as the segment_id extra.
        Intent next = waitForStarted(segments, DynamicFormActivity.class);
        assertEquals("1", next.getStringExtra("segment_id"));
        DynamicFormActivity form = open(DynamicFormActivity.class, next);
        RecyclerView rows = rows(form, R.id.recyclerView);
        // Row 0 is the first name, row 1 the last name and row 3 the date field; row 2 stays empty
        // throughout.
        idleUntil("the fields", () -> rows.getChildCount() == 4);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etv_form)).setText("Ali");
        // The date left empty: the warning, then the form refuses to send.
        tap(form.findViewById(R.id.button_next));
        // With the date left empty the screen first warns; accepting the warning leads to the
        // refusal toast.
        tap(shownDialog().findViewById(R.id.button_accept));
        assertEquals(form.getString(R.string.enter_all_data), toast());
        ((EditText) rows.getChildAt(1).findViewById(R.id.etv_form)).setText("Rezaei");
        // Tapping the date field opens a picker, and its select button fills the field.
        tap(rows.getChildAt(3).findViewById(R.id.etv_form));
        tap(shownDialog().findViewById(R.id.btn_select));
        tap(form.findViewById(R.id.button_next));
        // The gender is optional and left unchosen: the warning once more, accepted.
        tap(shownDialog().findViewById(R.id.button_accept));
        // Once every required field has a value, the form saves and moves on to choosing an
        // authenticator.
        Intent auth = waitForStarted(form, SelectAuthenticationTypeActivity.class);
        JsonObject saved = fields();
        assertEquals("Ali", saved.get("1").getAsString());
        // Key 5 holds the picked date; only its presence is checked, since the value depends on
        // the picker.
        assertFalse(saved.get("5").getAsString().isEmpty());

        SelectAuthenticationTypeActivity choose = open(SelectAuthenticationTypeActivity.class, auth);
        RecyclerView authenticators = rows(choose, R.id.authenticatorsRecycler);
        // The authenticators list comes from the service and holds exactly one entry.
        assertTrue(visibleTexts(authenticators).contains("Sample Registry Office"));
        ((EditText) choose.findViewById(R.id.searchEditText)).setText("nobody");
        // A search with no match must empty the list; clearing the search brings the single entry
        // back.
        idleUntil("the filter", () -> authenticators.getChildCount() == 0);
        ((EditText) choose.findViewById(R.id.searchEditText)).setText("");
        idleUntil("the list again", () -> authenticators.getChildCount() == 1);
        tap(authenticators.getChildAt(0));
        // Picking the authenticator leads straight to the pre-invoice.
        waitForStarted(choose, PreinvoiceKycActivity.class);
    }

    @Test
    public void customSegmentIsSentEncrypted() throws Exception {
        signedUp();
        SegmentsActivity segments = segments();
        RecyclerView list = segments.findViewById(R.id.mRecyclerViewSegmentList);
        tap(list.getChildAt(2));
        // The subject dialog shows one field and one Cancel/Add pair; the custom segment's dialog shares the layout.
        assertEquals(1, java.util.Collections.frequency(visibleTexts(shownDialog().getWindow().getDecorView()), app.getString(R.string.cancel)));
        // The subject typed here becomes the custom segment's title.
        EditText subject = shownDialog().findViewById(R.id.edt_dialog_add_custom_form);
        subject.setText("Diploma");
        tap(shownDialog().findViewById(R.id.btn_ok));
        CustomSegmentActivity custom = open(CustomSegmentActivity.class, waitForStarted(segments, CustomSegmentActivity.class));
        RecyclerView rows = rows(custom, R.id.rcy_custom_form);
        // Adds a field through the same dialog layout; the new field appears as row 0, so the list
        // grows to two.
        tap(rows.getChildAt(0).findViewById(R.id.ll_add_text_form));
        ((EditText) shownDialog().findViewById(R.id.edt_dialog_add_custom_form)).setText("School");
        tap(shownDialog().findViewById(R.id.btn_ok));
        idleUntil("the new field", () -> rows.getChildCount() == 2);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etv_form)).setText("Alborz high school");
        tap(custom.findViewById(R.id.btn_send));
        // Sending finishes the screen, and only then are the service's records read.
        idleUntil("the screen to close", custom::isFinishing);
        String stored = servers.wallet.records("custom-segments", PHONE);
        assertTrue(stored, stored.contains("Diploma") && stored.contains("School"));
        // The subject and field name are stored readable, but the typed value must not appear in
        // plain text.
        assertFalse(stored, stored.contains("Alborz"));
    }

    PreinvoiceKycActivity invoice() {
        ArrayList<SegmentItem> chosen = new ArrayList<>();
        // A single chosen segment, "1" named Personal, is what the pre-invoice prices.
        chosen.add(new SegmentItem(false, "1", "0", "Personal", "", false, false));
        PreinvoiceKycActivity invoice = open(PreinvoiceKycActivity.class,
                PreinvoiceKycActivity.Companion.createIntentForAuth(app, chosen, AUTHENTICATOR, null, null, null));
        // ll becomes visible only once the invoice has loaded, so the tests wait on it.
        idleUntil("the invoice", () -> invoice.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        return invoice;
    }

    @Test
    public void preInvoicePaidByDirectDebit() throws Exception {
        signedUp();
        // A mandate with status 0 and limits of 500000 per transaction, 5 a day and 20 a month is
        // what lets direct debit go through.
        servers.wallet.putRecord("mandate", PHONE, "{\"status\":0,\"max_transaction_amount\":500000,\"max_daily_transaction_count\":5,\"max_monthly_transaction_count\":20}");
        PreinvoiceKycActivity invoice = invoice();
        tap(invoice.findViewById(R.id.rb_direct_debit));
        ((CheckBox) invoice.findViewById(R.id.cb_agree_rules)).setChecked(true);
        tap(invoice.findViewById(R.id.btn_confirm));
        waitForStarted(invoice, TrackingCodesActivity.class);
        // The debit the service recorded carries 100000, the invoice amount for one segment.
        assertTrue(servers.wallet.records("debits", PHONE).contains("100000"));
    }

    /** Named, and dated in Persian whether the date came as year-month-day or as epoch seconds (the app's own self-sign). */
    @Test
    public void layerSignersAreNamedAndDated() throws Exception {
        signedUp();
        // Switches the app's language setting, which decides the calendar of the dates shown
        // below.
        new SharedPreferencesHandler(null).setLanguage(true);
        ArrayList<GetLayersSignersRequestModel.Layer.AuthSignData> signers = new ArrayList<>();
        signers.add(new GetLayersSignersRequestModel.Layer.AuthSignData("2026-01-01", AUTHENTICATOR, "sig", null));
        // The same signer, dated as epoch seconds instead of year-month-day.
        signers.add(new GetLayersSignersRequestModel.Layer.AuthSignData("1767268800", AUTHENTICATOR, "self", null));
        Intent intent = LayersSignersActivity.Companion.createIntent(app, signers, "1");
        LayersSignersActivity.Companion.createIntent(app, new ArrayList<>(), "");   // what a process that the system restarted holds
        LayersSignersActivity screen = open(LayersSignersActivity.class, intent);
        RecyclerView list = rows(screen, R.id.rv_layers_signers);
        idleUntil("the signers' names", () -> visibleTexts(list).contains("Sample Registry Office"));
        // Both dates must render as the same Persian date, so it appears twice.
        assertEquals(2, java.util.Collections.frequency(visibleTexts(list), "1404/10/11"));
        // A signature that is not a CMS opens its row with empty certificate fields.
        tap(list.getChildAt(0).findViewById(R.id.view_c_top));
        // Tapping the row's top expands its details, even without certificate data.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_parent).getVisibility());
        assertEquals("", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_c_name)).getText().toString());
    }

    @Test
    public void preInvoiceSignsTheLayersAndOpensThePayment() throws Exception {
        signedUp();
        // The stored form values that signing the layers draws on.
        servers.wallet.putRecord("fields", PHONE, "{\"1\":\"Ali\",\"2\":\"Rezaei\",\"5\":\"1991/7/25\"}");
        PreinvoiceKycActivity invoice = invoice();
        Button confirm = invoice.findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());   // not before the rules are ticked
        ((CheckBox) invoice.findViewById(R.id.cb_agree_rules)).setChecked(true);
        assertTrue(confirm.isEnabled());
        tap(confirm);
        Intent pay = null;
        // Polls for up to 15 seconds, idling on each round, because the signing and payment steps
        // finish over several background calls.
        long end = System.currentTimeMillis() + 15_000;
        while (pay == null && System.currentTimeMillis() < end) {
            idleUntil("a moment", () -> true);
            pay = shadowOf(invoice).getNextStartedActivity();
        }
        // On timeout the message shows the last toast and the tracking record, to tell where the
        // chain stopped.
        assertNotNull(toast() + " " + servers.wallet.records("tracking", pub), pay);
        // The card kit refuses the code's placeholder terminal id, so the gateway's page opens instead.
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The gateway page is served by the wallet service under its pay/ path.
        assertTrue(pay.getDataString(), pay.getDataString().startsWith(servers.wallet.url() + "pay/"));
        String tracking = servers.wallet.records("tracking", pub);
        // The tracking record names the authenticator the invoice was made for.
        assertTrue(tracking, tracking.contains("Sample Registry Office"));

        TrackingCodesActivity codes = open(TrackingCodesActivity.class, TrackingCodesActivity.Companion.createIntent(app));
        RecyclerView shown = rows(codes, R.id.trackingCodesList);
        // The tracking codes screen lists the code the payment step recorded.
        assertTrue(visibleTexts(shown).toString(), visibleTexts(shown).toString().contains("7000"));
    }

    @Test
    public void thePreInvoiceStatesItsRulesOnceBesideTheirBox() throws Exception {
        signedUp();
        PreinvoiceKycActivity invoice = invoice();
        // The rules text must appear exactly once in the whole content view, next to its checkbox.
        assertEquals(1, java.util.Collections.frequency(visibleTexts(invoice.findViewById(android.R.id.content)), invoice.getString(R.string.skyc_rules)));
        // The box must toggle on a direct tap as well as through setChecked.
        tap(invoice.findViewById(R.id.cb_agree_rules));
        assertTrue(((CheckBox) invoice.findViewById(R.id.cb_agree_rules)).isChecked());
    }
}
