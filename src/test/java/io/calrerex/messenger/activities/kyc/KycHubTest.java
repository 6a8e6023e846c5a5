/*
 * Checks the KYC hub and each screen its buttons open, under Robolectric, with the test servers'
 * wallet service standing behind them. signedUp signs in with a fresh mnemonic and PIN 5555 and
 * binds the phone to an account name, or to none. Each test then seeds the records that one screen
 * reads, such as refund info, KYC, Sejam or another user's name. It opens that screen and waits on
 * a view for the loaded data. Some checks read back what the screen wrote, to the service, the
 * account store or the shared preferences.
 */
package io.calrerex.messenger.activities.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The KYC hub and the screens its buttons open: basic information, refund information, Sejam, the person inquiry. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KycHubTest extends ScreenTest {
    static final String PHONE = "989120000021";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the preferences the screens write, such as the national code.
     */
    final SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
    String pub;

    /** A signed-up user with a stored account bound to the phone, as sign-up leaves them. */
    void signedUp(String name) throws Exception {
        pub = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
        // The name may be null for screens that do not need one, as in the refund and inquiry
        // tests.
        servers.wallet.bindAccount(PHONE, pub, name);
    }

    @Test
    public void hubShowsStatusAndOpensASection() throws Exception {
        signedUp("ali*wallet.example");
        KycActivity hub = open(KycActivity.class, new Intent(app, KycActivity.class));
        TextView id = hub.findViewById(R.id.tv_calrerex_id);
        // The id shown is the part before "*" of the bound name, so it starts with "ali".
        idleUntil("the status", () -> id.getText().toString().startsWith("ali"));
        assertEquals(PHONE, ((TextView) hub.findViewById(R.id.tv_mobile)).getText().toString());
        // A bound name marks basic information as done.
        assertEquals(hub.getString(R.string.done), ((TextView) hub.findViewById(R.id.btnKycBasicInformation)).getText().toString());
        RecyclerView sections = hub.findViewById(R.id.rv_dynamic_sections);
        // The service returns one dynamic section, Identity.
        idleUntil("the sections", () -> sections.getChildCount() == 1);
        assertTrue(visibleTexts(sections).toString(), visibleTexts(sections).contains("Identity"));
        tap(sections.getChildAt(0).findViewById(R.id.btn_title));
        Intent segments = waitForStarted(hub, SegmentsActivity.class);
        assertEquals("1", segments.getStringExtra("segment_id"));
        // The section button passes its id and custom-segment limit to the segment list.
        assertEquals(2, segments.getIntExtra("customNumberMax", 0));
    }

    @Test
    public void basicInfoRenamesUnlessTheNameIsTaken() throws Exception {
        signedUp("ali*wallet.example");
        // Binds another phone to "taken", so that name is in use when this user asks for it.
        servers.wallet.bindAccount("989120000099", "GBOTHER", "taken*wallet.example");
        BasicInformationActivity screen = open(BasicInformationActivity.class, new Intent(app, BasicInformationActivity.class));
        EditText name = screen.findViewById(R.id.calrerexAddressET);
        idleUntil("the stored name", () -> name.getText().toString().equals("ali"));
        // A name of only a space counts as empty and is refused before any request.
        name.setText(" ");
        tap(screen.findViewById(R.id.editInfoBtn));
        assertEquals(screen.getString(R.string.cannotBeEmpty), toast());
        name.setText("taken");
        tap(screen.findViewById(R.id.editInfoBtn));
        // The in-use check runs on the service, so its error appears only later, on the field.
        idleUntil("the name check", () -> name.getError() != null);
        assertEquals(screen.getString(R.string.account_is_in_use), name.getError().toString());
        name.setText("reza");
        tap(screen.findViewById(R.id.editInfoBtn));
        // A free name is saved and the screen closes.
        idleUntil("the screen to close", screen::isFinishing);
        // The new name is written to the local account store under the user's key, without the "*"
        // part.
        assertEquals("reza", WalletApplication.accountStore().getCalrerexId(pub));
    }

    @Test
    public void refundInfoShowsTheStoredRecord() throws Exception {
        signedUp(null);
        // The birthdate is stored as eight digits without separators.
        servers.wallet.putRecord("refund-info", pub, "{\"national_id\":\"0012345678\",\"iban\":\"IR120000000000000000000001\",\"birthdate\":\"13700503\",\"card_number\":\"6037990000000001\"}");
        RefundInformationActivity screen = open(RefundInformationActivity.class, new Intent(app, RefundInformationActivity.class));
        EditText nationalId = screen.findViewById(R.id.meliCodeEt);
        idleUntil("the record", () -> nationalId.getText().length() > 0);
        assertEquals("0012345678", nationalId.getText().toString());
        // Shown as year/month/day with zero-padded parts.
        assertEquals("1370/05/03", ((EditText) screen.findViewById(R.id.dateTxt)).getText().toString());
        tap(screen.findViewById(R.id.dateTxt));   // one tap opens the date picker
        pickPersianDate(1370, 5, 9);
        // A picked date is written without zero padding.
        assertEquals("1370/5/9", ((EditText) screen.findViewById(R.id.dateTxt)).getText().toString());
        assertEquals("6037990000000001", ((EditText) screen.findViewById(R.id.cardNumberEt)).getText().toString());
        // Loading the record also saves the national code in the preferences.
        assertEquals("0012345678", memory.loadNationalCode());
        // The current account is a stored one: the exchange's warning stands in place of the register button.
        assertEquals(View.GONE, screen.findViewById(R.id.btnRegister).getVisibility());
        // The warning replaces the register button, which is gone for a stored account.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.commercialWarningTxt).getVisibility());
    }

    @Test
    public void sejamIsLinkedWithItsOneTimeCode() throws Exception {
        signedUp("ali*wallet.example");
        // The national id here is what the Sejam record must show at the end.
        servers.wallet.putRecord("kyc", pub, "{\"national_id\":\"0012345678\"}");
        KycActivity hub = open(KycActivity.class, new Intent(app, KycActivity.class));
        // The rows show once the KYC status has come, marked by the progress bar hiding.
        idleUntil("the status", () -> !hub.findViewById(R.id.pb_kyc).isShown());   // the rows show once it has come
        tap(hub.findViewById(R.id.btnSejamInformation));
        // The launch screen's recover dialog shares the layout; here only the Sejam title and its three actions show.
        assertEquals(java.util.List.of(hub.getString(R.string.sejamActions), hub.getString(R.string.addSejam),
                        hub.getString(R.string.registerSejam), hub.getString(R.string.authenticatSejam)),
                visibleTexts(shownDialog().getWindow().getDecorView()));
        // Registering in Sejam stays disabled in this state; only adding is tried.
        assertFalse(shownDialog().findViewById(R.id.btn_register_sejam).isEnabled());
        tap(shownDialog().findViewById(R.id.btn_add_sejam));
        Intent next = waitForStarted(hub, AddSejamActivity.class);
        // The add screen is told the Sejam link is not yet made; true is the default, so the extra
        // must actually be sent as false.
        assertFalse(next.getBooleanExtra("sejam_status", true));
        AddSejamActivity screen = open(AddSejamActivity.class, next);
        tap(screen.findViewById(R.id.sendMeCode));
        idleUntil("the code dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.btn_send) != null);
        EditText code = shownDialog().findViewById(R.id.code);
        // A code with a letter in it is refused by the service with this toast.
        code.setText("99999x");
        tap(shownDialog().findViewById(R.id.btn_send));
        idleUntil("the refusal", () -> "The code is not valid".equals(toast()));
        // The one-time code the service issued is read from its Sejam record.
        String otp = com.google.gson.JsonParser.parseString(servers.wallet.record("sejam", pub)).getAsJsonObject().get("otp").getAsString();
        code.setText(otp);
        tap(shownDialog().findViewById(R.id.btn_send));
        android.view.ViewGroup record = screen.findViewById(R.id.recyclerView);
        idleUntil("the Sejam record", () -> record.getChildCount() > 0);
        assertTrue(visibleTexts(record).toString(), visibleTexts(record).contains("0012345678"));
        // After the right code, the service marks the record verified and the screen lists its
        // data.
        assertTrue(servers.wallet.record("sejam", pub).contains("verified"));
    }

    @Test
    public void inquiryListsThePersonsMemberships() throws Exception {
        signedUp(null);
        // The inquiry reads the national id, birthdate and postal code from this record.
        servers.wallet.putRecord("refund-info", pub, "{\"national_id\":\"0012345678\",\"birthdate\":\"13700503\",\"postal_code\":\"1234567890\"}");
        InquiryActivity screen = open(InquiryActivity.class, new Intent(app, InquiryActivity.class));
        RecyclerView list = screen.findViewById(R.id.rvList);
        // One membership row is expected for this person.
        idleUntil("the inquiry", () -> list.getChildCount() == 1);
        tap(screen.findViewById(R.id.etNationalCode));
        tap(screen.findViewById(R.id.etBirthDate));   // one tap opens the date picker, from another field too
        pickPersianDate(1370, 5, 9);
        // Picked dates are written without zero padding, as on the refund screen.
        assertEquals("1370/5/9", ((EditText) screen.findViewById(R.id.etBirthDate)).getText().toString());
        // The membership comes from the service's inquiry answer.
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("Sample Cooperative"));
    }
}
