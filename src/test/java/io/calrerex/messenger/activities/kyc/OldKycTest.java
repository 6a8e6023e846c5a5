/*
 * Exercises the legacy KYC screens, those built on CalrerexRequestHandler, under Robolectric
 * against the local wallet and ledger servers. Before each test, signIn clears
 * CalrerexRequestHandler's static requestHandler field by reflection, signs an account in and
 * saves a phone number. Tests seed state through helpers: kycOnServer registers a profile record,
 * bankFile stores a sealed segment file under the account's memo, and identityFilled writes the
 * identity form's Hawk keys. They then type and tap through the screens and assert toasts, started
 * activities, server records or the segment singletons. Fragments that no screen hosts are
 * attached to a plain AppCompatActivity by host, and sealed payloads are opened with BRANCH's
 * curve keys to check what reached the branch.
 */
package io.calrerex.messenger.activities.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aghabalaee.siavash.rsa_string.util.Base64;
import com.asksira.bsimagepicker.BSImagePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.ActivationActivity;
import io.calrerex.messenger.activities.EditKYCActivity;
import io.calrerex.messenger.activities.KYCActivity;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.fragments.SelectKycServicesFragment;
import io.calrerex.messenger.helpers.curve.CurveKeys;
import io.calrerex.messenger.helpers.kyc_holders.IdentityCardImage_Segment;
import io.calrerex.messenger.helpers.kyc_holders.KYC_keys;
import io.calrerex.messenger.helpers.kyc_holders.SignatureImage_Segment;
import io.calrerex.messenger.helpers.kyc_holders.Tax_Segment;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.remote.CalrerexRequestHandler;
import mnemonic.MnemonicGenerator;

/** The old KYC screens (CalrerexRequestHandler, the legacy API) for a signed-in account, against the wallet replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OldKycTest extends ScreenTest {

    /** The curve keys of the replacement's one branch (branch_public in stubs/replacement-wallet-data.json). */
    private static final CurveKeys BRANCH = new CurveKeys("SDO7NJN3VASYRBB5BNVA4RHOUOUOG7F3WOELP7AML4SM4IOR33DBD4DD".toCharArray());

    /**
     * Set in signIn before each test.
     */
    private Application app;
    private SharedPreferencesHandler memory;
    /**
     * The value signedIn returns; it keys the "legacy" records and is sent as customer_public in
     * requests.
     */
    private String id;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // requestHandler is static; setting it to null means no instance left in that field by an
        // earlier test remains there.
        Field handler = CalrerexRequestHandler.class.getDeclaredField("requestHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        id = signedIn("989120000007", MnemonicGenerator.generate(), "5555");
        memory = new SharedPreferencesHandler(null);
        // The saved number omits the leading country digits that the sign-in used.
        memory.savePhoneNumber("9120000007");
    }

    @Test
    public void firstKycSubmitRegistersTheProfile() {
        // Opened with the RECOVERY_TYPE extra.
        KYCActivity kyc = open(KYCActivity.class, new Intent(app, KYCActivity.class).putExtra("type", "RECOVERY_TYPE"));
        type(kyc, R.id.kyc_calrerex_address_edit_text, "sara");
        tap(kyc.findViewById(R.id.kyc_submit_btn));
        // A four-character address is rejected with the minimum-length toast; the five-character
        // one typed next passes.
        assertEquals(app.getString(R.string.minimomCharacterIs5), ShadowToast.getTextOfLatestToast());

        type(kyc, R.id.kyc_calrerex_address_edit_text, "sara1");
        type(kyc, R.id.kyc_firstname_edit_text, "Sara");
        type(kyc, R.id.kyc_surename_edit_text, "Nazari");
        type(kyc, R.id.kyc_email_edit_text, "sara@mail.test");
        tap(kyc.findViewById(R.id.kyc_submit_btn));
        waitForStarted(kyc, WalletActivity.class);
        // The registration lands in the "legacy" record keyed by the account id, and the chosen
        // address is also saved locally.
        assertTrue(servers.wallet.record("legacy", id).contains("\"calrerex_id\":\"sara1\""));
        assertEquals("sara1", memory.getkuknosID());
    }

    @Test
    public void servicesShowTheProfileAndTheBranchOfTheRequest() throws Exception {
        kycOnServer();
        // Files an issue request for branch code 101, so the services fragment has a branch to
        // show.
        post("kyc/add2issu", "{\"customer_public\":\"" + id + "\",\"branch_code\":\"101\"}");
        AppCompatActivity activity = services();
        View v = activity.getWindow().getDecorView();
        // Waits for both the branch text and the name, which may arrive from separate requests.
        idleUntil("the branch and the name", () -> text(v, R.id.tv_status).contains("شعبه مرکزی") && !text(v, R.id.tv_calrerexId).isEmpty());
        // The shown id is the registered address joined to the federation domain.
        assertEquals("sara1*federation.example", text(v, R.id.tv_calrerexId));
        // With a request on file, tracking is enabled and a new request is not.
        assertTrue(v.findViewById(R.id.tracking_KYC).isEnabled());
        assertFalse(v.findViewById(R.id.request_for_KYC).isEnabled());
        tap(v.findViewById(R.id.tracking_KYC));
        assertEquals("tracking_KYC", waitForStarted(activity, SegmentListActivity.class).getStringExtra("tracking_KYC"));
    }

    @Test
    public void profileEditFromTheServicesReachesTheRecord() throws Exception {
        kycOnServer();
        AppCompatActivity host = services();
        // Waits until the fragment has stored the address from the loaded profile before tapping
        // edit.
        idleUntil("the profile", () -> "sara1".equals(memory.getkuknosID()));
        tap(host.findViewById(R.id.iv_edit));
        // Opened from the intent the host started, so it receives the same extras.
        Kyc_zero_activity zero = open(Kyc_zero_activity.class, waitForStarted(host, Kyc_zero_activity.class));
        idleUntil("the profile", () -> "Sara".equals(text(zero.getWindow().getDecorView(), R.id.kyc_firstname_edit_text)));
        type(zero, R.id.kyc_firstname_edit_text, "Sima");
        tap(zero.findViewById(R.id.btn_edit));
        // Passes once the edited first name appears in the server record.
        idleUntil("the edit", () -> servers.wallet.record("legacy", id).contains("\"first_name\":\"Sima\""));
    }

    @Test
    public void requestScreenShowsTheRecord() throws Exception {
        kycOnServer();
        RequestKycActivity request = open(RequestKycActivity.class, new Intent(app, RequestKycActivity.class));
        View v = request.getWindow().getDecorView();
        // Each field is filled from the registered record.
        idleUntil("the profile", () -> "sara1".equals(text(v, R.id.etv_calrerexId)));
        assertEquals("Nazari", text(v, R.id.etv_family));
        assertEquals("0012345678", text(v, R.id.etv_nationalCode));
    }

    @Test
    public void activationVerifiesTheCodesAfterAnEdit() throws Exception {
        kycOnServer();
        memory.saveCalrerexID("sara1");
        memory.saveEmailAddress("sara@mail.test");
        // Read before activation to obtain the mobile_code and mail_code the server generated for
        // this account.
        JsonObject sent = JsonParser.parseString(servers.wallet.record("legacy", id)).getAsJsonObject();
        ActivationActivity activation = open(ActivationActivity.class, new Intent(app, ActivationActivity.class).putExtra("FromEditKVC", true));
        tap(activation.findViewById(R.id.send_verification_code_btn));
        // Sending with both code fields empty sets an "empty data" error instead of calling the
        // server.
        assertEquals("empty data", String.valueOf(((EditText) activation.findViewById(R.id.sms_verification_code)).getError()));
        type(activation, R.id.sms_verification_code, "x");
        type(activation, R.id.email_verification_code, "x");
        tap(activation.findViewById(R.id.send_verification_code_btn));
        // Wrong codes are refused with a toast; the correct codes typed next close the screen.
        idleUntil("the answer", () -> " not verified".equals(ShadowToast.getTextOfLatestToast()));
        type(activation, R.id.sms_verification_code, sent.get("mobile_code").getAsString());
        type(activation, R.id.email_verification_code, sent.get("mail_code").getAsString());
        tap(activation.findViewById(R.id.send_verification_code_btn));
        idleUntil("the verification", activation::isFinishing);
        String record = servers.wallet.record("legacy", id);
        // Both verification flags must be in the record after the right codes.
        assertTrue(record, record.contains("mobile_verified") && record.contains("email_verified"));
    }

    @Test
    public void segmentListOpensAFormAndAsksForTheIdentityFirst() {
        SegmentListActivity list = open(SegmentListActivity.class, new Intent(app, SegmentListActivity.class));
        tap(list.findViewById(R.id.btn_send));
        // Sending before the identity section is saved is refused with this toast.
        assertEquals(app.getString(R.string.TheIdentityInformationSectionHasNotBeenCompleted), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 5 opens the tax form.
        tap(rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ll_box));
        // The controller is kept so the activity can be run through pause, stop and destroy after
        // saving, before the singleton is read.
        ActivityController<TaxActivity> tax = Robolectric.buildActivity(TaxActivity.class, waitForStarted(list, TaxActivity.class)).setup();
        type(tax.get(), R.id.etv_Tax_id, "4111");
        tap(tax.get().findViewById(R.id.btn_save));
        tax.pause().stop().destroy();
        // The saved tax id is read from the Tax_Segment singleton.
        assertEquals("4111", Tax_Segment.getInstance().getTax_id());
        // The identity form's date opens its picker on the first touch.
        IdentityInformationActivity identity = open(IdentityInformationActivity.class, new Intent(app, IdentityInformationActivity.class));
        tap(identity.findViewById(R.id.etv_IdExpirationDate));
        tap(shownDialog().findViewById(R.id.btn_select));
        // Selecting in the picker dialog must put a date into the field.
        assertFalse(((EditText) identity.findViewById(R.id.etv_IdExpirationDate)).getText().toString().isEmpty());
    }

    /** A failed country request (refused here: no login token) shows its message; the form stays open. */
    @Test
    public void aFailedCountryRequestShowsItsMessage() {
        // An empty login token makes the country request fail.
        memory.saveTokenReal("");
        IdentityInformationActivity identity = open(IdentityInformationActivity.class, new Intent(app, IdentityInformationActivity.class));
        idleUntil("the message", () -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(identity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageFormsCropThePickedPictureAndSendGoesOnToTheBank() throws Exception {
        // Identity saved with id type "111"; the photo forms below supply the pictures that send
        // needs.
        identityFilled("111");
        SegmentListActivity list = open(SegmentListActivity.class, new Intent(app, SegmentListActivity.class));
        tap(list.findViewById(R.id.btn_send));
        // With the identity saved but no card photos, send asks for the national card first.
        assertEquals(app.getString(R.string.FirstEenterTheNationalCard), toast());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            // A 900x1200 picture, so the crop visibly changes its size.
            Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Class<?>[] forms = {IdentityCardImageActivity.class, BirthCertificationImagesActivity.class, PassportActivity.class, SignatureImageActivity.class};
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < forms.length; i++) {
            // Rows 8 to 11 open the four forms in array order: i 0 gives row 8 and the identity
            // card form, i 3 gives row 11 and the signature form.
            tap(rows.findViewHolderForAdapterPosition(8 + i).itemView.findViewById(R.id.ll_box));
            @SuppressWarnings("unchecked") Class<Activity> form = (Class<Activity>) forms[i];
            Activity screen = open(form, waitForStarted(list, form));
            pickAndCrop(screen, Uri.fromFile(picked), "1");
            // The identity card form takes a second picture under tag "2".
            if (i == 0) pickAndCrop(screen, Uri.fromFile(picked), "2");
        }
        // The stored front photo is Base64 text; decoded it must be 600x600 whatever the 900x1200
        // input, so the crop's output size is what is stored.
        byte[] front = Base64.decodeBase64(IdentityCardImage_Segment.getInstance().getId_front_photo().getBytes());
        Bitmap stored = BitmapFactory.decodeByteArray(front, 0, front.length);
        assertEquals(600, stored.getWidth());
        assertEquals(600, stored.getHeight());
        // The signature form marks its segment as done.
        assertTrue(SignatureImage_Segment.getInstance().getStatusB());
        tap(list.findViewById(R.id.btn_send));
        waitForStarted(list, SelectBankActivity.class);

        SignatureImageActivity signature = open(SignatureImageActivity.class, new Intent(app, SignatureImageActivity.class));
        // A file that does not exist must end in the app error toast.
        pickAndCrop(signature, Uri.fromFile(new File(app.getCacheDir(), "missing.png")), "1");
        assertEquals(app.getString(R.string.appError), toast());
    }

    @Test
    public void bankRequestSealsTheSegmentsForTheBranch() throws Exception {
        identityFilled("100");   // an identity card, whose two photos are taken
        // The two photo values are written straight into Hawk; the front one is searched for in
        // the sealed file below.
        Hawk.put(KYC_keys.id_front_photo, "ZnJvbnQ=");
        Hawk.put(KYC_keys.id_back_photo, "YmFjaw==");
        SegmentListActivity list = open(SegmentListActivity.class, new Intent(app, SegmentListActivity.class));
        tap(list.findViewById(R.id.btn_send));
        SelectBankActivity bank = open(SelectBankActivity.class, waitForStarted(list, SelectBankActivity.class));
        // Send stays unclickable until the branch list has loaded.
        idleUntil("the branches", () -> bank.findViewById(R.id.btn_send).isClickable());
        tap(bank.findViewById(R.id.btn_send));
        // Sending without a count is refused.
        assertEquals(app.getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());
        type(bank, R.id.etv_NumberOfKyc, "2");
        tap(bank.findViewById(R.id.btn_send));
        // The PIN prompt must be answered before the request is sent.
        givePin(bank, "5555");
        waitForStarted(bank, WalletActivity.class);
        // The first "legacy-tracking" record for the account holds the request sent.
        JsonObject request = JsonParser.parseString(servers.wallet.records("legacy-tracking", id)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("101", request.get("branch_code").getAsString());
        assertEquals("2", request.get("kyc_amount").getAsString());
        // Only BRANCH's keys can open kyc_file; the opened file must hold the A101 segment and the
        // front photo value.
        JsonObject file = JsonParser.parseString(BRANCH.open(request.get("kyc_file").getAsString())).getAsJsonObject();
        assertTrue(file.toString(), file.has("A101") && file.toString().contains("ZnJvbnQ="));
    }

    @Test
    public void buyingKycOpensThePaymentWithTheOrderToken() {
        BuyKycActivity buy = open(BuyKycActivity.class, new Intent(app, BuyKycActivity.class));
        tap(buy.findViewById(R.id.btn_buy));
        // An empty count is refused before any invoice is shown.
        assertEquals(app.getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());
        type(buy, R.id.etv_buy, "3");
        tap(buy.findViewById(R.id.btn_buy));
        idleUntil("the pro-forma invoice", () -> shownDialog() != null && shownDialog().isShowing());
        // only its own views: the sum, the contract's box beside its sentence, confirm and cancel (no payment choice)
        List<String> shown = visibleTexts(shownDialog().getWindow().getDecorView());
        assertEquals(List.of("3", "SKYC", "300000", app.getString(R.string.IAcceptTheSalesContract), app.getString(R.string.confirm),
                app.getString(R.string.cancel)), shown.subList(1, shown.size()));
        // The contract box and its sentence share one parent view.
        assertEquals(shownDialog().findViewById(R.id.cb_accept_contract).getParent(), shownDialog().findViewById(R.id.tv_i_accept_the_sales_contract).getParent());
        assertFalse(shownDialog().findViewById(R.id.btn_confirm).isEnabled());   // not before the contract is ticked
        tap(shownDialog().findViewById(R.id.cb_accept_contract));
        tap(shownDialog().findViewById(R.id.btn_confirm));
        // Confirm starts the payment screen for a result; the started intent is read rather than
        // run.
        Intent pay = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(com.telnono.lib.mpl.view.PaymentInitiator.class.getName(), pay.getComponent().getClassName());
        // The order record on the server is keyed by the Token extra and holds the amount typed.
        assertTrue(servers.wallet.record("order", pay.getStringExtra("Token")).contains("\"amount\":\"3\""));
        // The payment result carries the same token back as enData.
        Intent paid = new Intent().putExtra("enData", pay.getStringExtra("Token"));
        shadowOf(buy).receiveResult(pay, Activity.RESULT_OK, paid);
        // A successful result shows the invoice dialog, and the order is then marked paid.
        idleUntil("the invoice", () -> shownDialog().findViewById(R.id.lv_factor) != null);
        assertTrue(servers.wallet.record("order", pay.getStringExtra("Token")).contains("\"paid\""));
        // Delivering the same result again, for an order already paid, must end in the refusal
        // toast.
        shadowOf(buy).receiveResult(pay, Activity.RESULT_OK, paid);
        idleUntil("the refusal", () -> String.valueOf(toast()).startsWith("پرداخت انجام نشد"));
    }

    @Test
    public void editKycLoadsTheRecordResendsTheCodesAndSendsTheEdit() throws Exception {
        kycOnServer();
        memory.saveCalrerexID("sara1");
        EditKYCActivity edit = open(EditKYCActivity.class, new Intent(app, EditKYCActivity.class));
        View v = edit.getWindow().getDecorView();
        // Waits until the loaded record has filled the status.
        idleUntil("the status", () -> "Not Verified".equals(text(v, R.id.edit_kyc_email_verification_status)));
        assertEquals("sara1", text(v, R.id.edit_kyc_calrerex_address_edit_text));
        tap(edit.findViewById(R.id.edit_kyc_verification_btn));
        // The verification button opens activation with FromEditKVC set.
        assertTrue(waitForStarted(edit, ActivationActivity.class).getBooleanExtra("FromEditKVC", false));
        type(edit, R.id.edit_kyc_email_edit_text, "sima@mail");
        tap(edit.findViewById(R.id.edit_kyc_submit_btn));
        // An address with no dot after the "@" part gets the "Bad Format" error and nothing is
        // sent.
        assertEquals("Bad Format", String.valueOf(((EditText) edit.findViewById(R.id.edit_kyc_email_edit_text)).getError()));
        type(edit, R.id.edit_kyc_email_edit_text, "sima@mail.test");
        type(edit, R.id.edit_kyc_firstname_edit_text, "Sima");
        tap(edit.findViewById(R.id.edit_kyc_submit_btn));
        // A valid edit closes the screen, and the record then holds the new name and address.
        idleUntil("the edit", edit::isFinishing);
        String record = servers.wallet.record("legacy", id);
        assertTrue(record, record.contains("\"first_name\":\"Sima\"") && record.contains("sima@mail.test"));
    }

    @Test
    public void editKycRefusesANameInUse() throws Exception {
        kycOnServer();
        // Binds another account to the name "taken", so the check below finds it in use.
        servers.wallet.bindAccount("989120000099", "GBOTHER", "taken*wallet.example");
        EditKYCActivity edit = open(EditKYCActivity.class, new Intent(app, EditKYCActivity.class));
        EditText name = edit.findViewById(R.id.edit_kyc_calrerex_address_edit_text);
        idleUntil("the profile", () -> "sara1".equals(name.getText().toString()));
        // The availability check is triggered by focus leaving the field, hence the focus moves
        // around setText.
        name.requestFocus();
        name.setText("taken");
        edit.findViewById(R.id.edit_kyc_firstname_edit_text).requestFocus();
        idleUntil("the check", () -> name.getError() != null);
        assertEquals(app.getString(R.string.account_is_in_use), name.getError().toString());
        // Back to its own name, the edit goes through.
        name.requestFocus();
        name.setText("sara1");
        edit.findViewById(R.id.edit_kyc_firstname_edit_text).requestFocus();
        tap(edit.findViewById(R.id.edit_kyc_submit_btn));
        idleUntil("the edit", edit::isFinishing);
    }

    @Test
    public void wacProfileTabSendsTheEdit() {
        // Binding the account to a name gives the profile tab an address to show.
        servers.wallet.bindAccount("989120000007", id, "sara1*wallet.example");
        // The KvcZeroFragment of the fragments package, not the one in fragments.tabs used further
        // down.
        AppCompatActivity host = host(new io.calrerex.messenger.fragments.KvcZeroFragment());
        View v = host.getWindow().getDecorView();
        idleUntil("the profile", () -> text(v, R.id.tvAddress).startsWith("sara1"));
        tap(host.findViewById(R.id.editBtnSubmit));
        // Submitting with fields missing is refused.
        assertEquals(app.getString(R.string.enter_all_data), toast());
        type(host, R.id.editCodeMeli, "0012345678");
        type(host, R.id.editEtIban, "IR120000000000000000000001");
        tap(host.findViewById(R.id.editBirthday));   // one tap opens the date picker
        // Year 1370, month 5, day 9 is shown as "1370/05/09", with month and day zero-padded.
        pickPersianDate(1370, 5, 9);
        tap(host.findViewById(R.id.editBtnSubmit));
        idleUntil("the edit", () -> app.getString(R.string.ChangesSuccessfullyRecorded).equals(toast()));
        assertEquals("1370/05/09", text(v, R.id.editBirthday));
        // The IBAN is also saved locally.
        assertEquals("IR120000000000000000000001", memory.loadIban());
    }

    @Test
    public void wacProfileTabClaimsAFreeName() {
        servers.wallet.bindAccount("989120000007", id, "sara1*wallet.example");
        servers.wallet.bindAccount("989120000099", "GBOTHER", "taken*wallet.example");
        AppCompatActivity host = host(new io.calrerex.messenger.fragments.KvcZeroFragment());
        View v = host.getWindow().getDecorView();
        idleUntil("the profile", () -> text(v, R.id.tvAddress).startsWith("sara1"));
        EditText name = host.findViewById(R.id.editCalrerexAddress);
        // A name bound to another account gets the in-use error and is not claimed.
        name.setText("taken");
        tap(host.findViewById(R.id.editSubmit));
        idleUntil("the check", () -> name.getError() != null);
        assertEquals(app.getString(R.string.account_is_in_use), name.getError().toString());
        // A free name is claimed, and the shown address changes to it.
        name.setText("sara2");
        tap(host.findViewById(R.id.editSubmit));
        idleUntil("the new name", () -> text(v, R.id.tvAddress).startsWith("sara2"));
    }

    @Test
    public void receiverNeedsABranch() {
        memory.saveTokenReal("expired");   // the bank list is refused, so no bank or branch is chosen
        // Built with an empty "data" list of segments.
        ActivityController<EnterReceiverActivity> screen = Robolectric.buildActivity(EnterReceiverActivity.class,
                new Intent(app, EnterReceiverActivity.class).putExtra("data", "[]")).setup();
        idleUntil("the refused bank list", () -> screen.get().findViewById(R.id.loader_rec).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.server_error), toast());
        // With no branch chosen, send is refused with the EnterPublic toast.
        tap(screen.get().findViewById(R.id.btn_send));
        assertEquals(app.getString(R.string.EnterPublic), toast());
    }

    @Test
    public void segmentsSentToAReceiverReachTheBranch() throws Exception {
        String skyc = "SKYC:GDN3M657SGUSLOUCWHQGS4XNN2HBXCO6SSRUDXHDHSW6ODIDEHDSNOGB", branch = "GBAHTUYZP5PBVRXGQBOD3IG7QOG257NNSBMQYYRIZVP7DBPACYZQ6GVP";
        // On the ledger the account holds 5 SKYC and the branch holds the asset at a 0 balance, so
        // any later balance comes from the send.
        servers.horizonLive.createAccount(id, "100");
        servers.horizonLive.issue(id, skyc, "5");
        servers.horizonLive.createAccount(branch, "10");
        servers.horizonLive.issue(branch, skyc, "0");
        refuseQuietly("cdn.example");
        open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // Waits until WalletActivity has loaded the session's minimum balance, before the send
        // needs it.
        idleUntil("the account", () -> WalletApplication.getUserSession().getMinimumBalance() != null);
        // The bank's file holds two segments, A101 and A105.
        bankFile("[{\"tag\":\"A101\",\"first_name\":\"Sara\"},{\"tag\":\"A105\",\"tax_id\":\"4111\"}]");

        SegmentSelectorActivity selector = open(SegmentSelectorActivity.class, new Intent(app, SegmentSelectorActivity.class));
        RecyclerView rows = selector.findViewById(R.id.recyclerView);
        // The selector lists 12 rows once the bank's file is read.
        idleUntil("the bank's segments", () -> rows.getAdapter().getItemCount() == 12);
        // One more idle of the main looper, so the row holders exist before tapping.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only row 1 is ticked; the checks at the end expect the A101 data sent and A105 left out.
        tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox));
        tap(selector.findViewById(R.id.btn_send));
        EnterReceiverActivity receiver = open(EnterReceiverActivity.class, waitForStarted(selector, EnterReceiverActivity.class));
        idleUntil("the branches", () -> receiver.findViewById(R.id.loader_rec).getVisibility() == View.GONE);
        // With the branches loaded, send pays the branch and stores the file.
        tap(receiver.findViewById(R.id.btn_send));
        waitForStarted(receiver, WalletActivity.class);

        // The branch, which started at 0, must hold exactly 1.0000000 of the asset after the send.
        assertTrue(java.util.Arrays.stream(new org.stellar.sdk.Server(servers.horizonLive.url()).accounts().account(branch).getBalances())
                .anyMatch(b -> b.getAsset().get().equals(org.stellar.sdk.Asset.create(skyc)) && b.getBalance().equals("1.0000000")));
        // The memo record's hash names the stored file; BRANCH's keys open it to see which
        // segments were sent.
        String memo = JsonParser.parseString(servers.wallet.record("memo", id)).getAsJsonObject().get("hash").getAsString();
        String file;
        try (java.io.InputStream held = new URL(servers.wallet.url() + "microservice/ipfs/" + memo).openStream()) {
            file = new String(held.readAllBytes(), StandardCharsets.UTF_8);
        }
        String sent = BRANCH.open(file);
        assertTrue(sent, sent.contains("\"first_name\":\"Sara\"") && !sent.contains("A105"));
    }

    @Test
    public void trackingShowsTheSegmentsThatTheBankHolds() throws Exception {
        bankFile("[{\"tag\":\"A101\",\"first_name\":\"Sara\"}]");
        // The tracking extra makes the list load the bank's file instead of the local forms.
        SegmentListActivity list = open(SegmentListActivity.class, new Intent(app, SegmentListActivity.class).putExtra("tracking_KYC", "tracking_KYC"));
        idleUntil("the bank's file", () -> list.findViewById(R.id.loader).getVisibility() == View.GONE);
        // The list stays open when the bank holds a file.
        assertFalse(list.isFinishing());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 2 has no data in the bank's file, so tapping it shows the nothing-to-display toast.
        tap(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_box));
        assertEquals(app.getString(R.string.NoInformationToDisplay), toast());
        tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_box));
        // Row 1 opens the identity form with the tracking marker passed as its json extra.
        assertEquals("tracking_KYC", waitForStarted(list, IdentityInformationActivity.class).getStringExtra("json"));
    }

    @Test
    public void segmentSelectorClosesWithoutAKycFile() {
        SegmentSelectorActivity selector = open(SegmentSelectorActivity.class, new Intent(app, SegmentSelectorActivity.class));
        // With no bank file stored for the account, the selector closes itself.
        idleUntil("the screen to close", selector::isFinishing);
    }

    @Test
    public void profileTabVerifiesTheEmail() throws Exception {
        kycOnServer();
        // The fragments.tabs KvcZeroFragment, which offers email verification.
        AppCompatActivity host = host(io.calrerex.messenger.fragments.tabs.KvcZeroFragment.Companion.newInstance());
        View box = host.findViewById(R.id.verify_box);
        idleUntil("the profile", () -> box.getVisibility() == View.VISIBLE);
        tap(box);
        idleUntil("the code dialog", () -> shownDialog() != null && shownDialog().isShowing());
        // The mail code the server generated is read from the record and typed into the dialog.
        String code = JsonParser.parseString(servers.wallet.record("legacy", id)).getAsJsonObject().get("mail_code").getAsString();
        ((EditText) shownDialog().findViewById(R.id.etv_code)).setText(code);
        tap(shownDialog().findViewById(R.id.btn_send));
        // Once the code is accepted the box is hidden and the record holds email_verified.
        idleUntil("the verification", () -> box.getVisibility() == View.INVISIBLE);
        assertTrue(servers.wallet.record("legacy", id).contains("email_verified"));
    }

    /** SelectKycServicesFragment, which no screen hosts, in a plain activity. */
    private static AppCompatActivity services() {
        return host(SelectKycServicesFragment.Companion.newInstance());
    }

    /** A plain activity hosting a fragment that no screen of the app hosts. */
    private static AppCompatActivity host(Fragment fragment) {
        // The AppCompat theme is set before setup, since an AppCompatActivity needs it when
        // creating its views.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = host.setup().get();
        // commitNow attaches the fragment at once, so its views exist when the activity is
        // returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The identity information form saved, for the documents that the id type names. */
    private static void identityFilled(String idType) {
        // Every listed identity key gets "1", enough for the form to count as saved.
        for (String key : new String[]{KYC_keys.federation_name, KYC_keys.public_key, KYC_keys.first_name, KYC_keys.last_name,
                KYC_keys.id_gender, KYC_keys.father_name, KYC_keys.id_number, KYC_keys.id_expiration_date, KYC_keys.bc_cert_number,
                KYC_keys.mobile_number, KYC_keys.bc_serial_number, KYC_keys.birth_date, KYC_keys.birth_place,
                KYC_keys.id_issue_date, KYC_keys.pass_id_expiration_date}) Hawk.put(key, "1");
        // The id type selects which document photos send then requires.
        Hawk.put(KYC_keys.id_type, idType);
    }

    /** Hands the form a picture as the image picker does, and confirms the crop screen that the form opens. */
    private static void pickAndCrop(Activity form, Uri picture, String tag) {
        ((BSImagePicker.OnSingleImageSelectedListener) form).onSingleImageSelected(picture, tag);
        // The form answers the pick by starting the crop screen for a result; that request is
        // taken here.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        UCropActivity crop = open(UCropActivity.class, request.intent);
        // If the crop screen finished on opening, no tap is made and whatever result it set is
        // passed on unchanged.
        if (!crop.isFinishing()) tap(crop.findViewById(android.R.id.button1));
        // The crop's result code and intent are delivered to the form under the crop request's
        // intent.
        shadowOf(form).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private void kycOnServer() throws Exception {
        // Registers the profile whose fields the screens later show and edit.
        post("register", "{\"id\":\"" + id + "\",\"first_name\":\"Sara\",\"last_name\":\"Nazari\",\"calrerex_id\":\"sara1\","
                + "\"email\":\"sara@mail.test\",\"national_id\":\"0012345678\"}");
    }

    /** The bank's file of the account's segments, sealed to the account's curve key, under the account's memo. */
    private void bankFile(String segments) throws Exception {
        // Sealed with the curve key derived from the account's secret seed, so the account can
        // open it.
        String sealed = new CurveKeys(io.calrerex.messenger.utils.AccountUtils.Companion.getSecretSeed(app)).seal(segments);
        post("kyc/file2memo", "{\"customer_public\":\"" + id + "\",\"kyc_file\":\"" + sealed + "\"}");
    }

    private void post(String path, String json) throws Exception {
        // Each call goes under wallet/api/v2.0.0/ on the wallet server.
        call("POST", "wallet/api/v2.0.0/" + path, json);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(View root, int id) {
        // Reads any TextView, including EditText, under the given root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thePaidKycInvoiceShowsOnlyItsClosePicture() {
        // Runs the buying test first, leaving its paid invoice dialog open.
        buyingKycOpensThePaymentWithTheOrderToken();
        // The receive screen shares this invoice; its share picture stays hidden here, and the close is a picture a finger reaches.
        android.app.Dialog invoice = shownDialog();
        // The share picture stays hidden in this invoice.
        assertFalse(invoice.findViewById(R.id.iv_send_CF_places).isShown());
        tap(invoice.findViewById(R.id.iv_close));
        // Tapping the close picture dismisses the invoice.
        assertFalse(invoice.isShowing());
    }
}
