/*
 * Drives the new KYC share screens end to end under Robolectric, against the local wallet server
 * that ScreenTest exposes as servers.wallet. signedUp prepares a signed-in account whose phone
 * number is saved and bound on the server. Each test then opens SelectSegmentActivity in pay mode
 * through paySkyc, or walks SegmentsActivity into DynamicFormActivity, and checks the rows shown,
 * the server's records or the next activity started. The pay test runs in two phases that share
 * the one-element issued array: first it waits for a pay-then-tracking-code callback chain, then
 * it waits for the self-sign submission to flip the flag back to false.
 */
package io.calrerex.messenger.activities.kyc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import android.app.Application;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.network.WalletApiClient;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.curve.CurveKeys;
import io.calrerex.messenger.models.BodyAuthRequest;
import io.calrerex.messenger.models.selfSign.SubmitSelfSign;
import io.calrerex.messenger.utils.AccountUtils;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import json.JsonArray;
import mnemonic.MnemonicGenerator;

/** A document photo picked for a form and uploaded; paying SKYC with the layers of the latest issue (SelectSegmentActivity in pay mode, as the wallet's SKYC send opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KycShareTest extends ScreenTest {
    /**
     * Used both to sign in and as the key under which the server's "fields" record is written and
     * read back.
     */
    static final String PHONE = "989120000032";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The value signedIn returns is bound on the server to the phone number, so later wallet calls
     * find this account.
     */
    void signedUp() throws Exception {
        String pub = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
        new SharedPreferencesHandler(null).savePhoneNumber(PHONE);
        servers.wallet.bindAccount(PHONE, pub, "ali*wallet.example");
    }

    /**
     * createPaySkycIntent opens the screen in pay mode, the mode the SKYC send uses.
     */
    SelectSegmentActivity paySkyc() {
        return open(SelectSegmentActivity.class, SelectSegmentActivity.Companion.createPaySkycIntent(app));
    }

    @Test
    public void paySkycOffersTheIssuedLayers() throws Exception {
        signedUp();
        // Fills keys of the Personal layer only, so the Documents layer stays unfilled, which is
        // checked further down.
        servers.wallet.putRecord("fields", PHONE, "{\"1\":\"Ali\",\"2\":\"Rezaei\",\"5\":\"1991/7/25\"}");
        // The layers 1 and 2 were paid for and given a tracking code, as the pre-invoice does.
        boolean[] issued = {false};
        WalletApiClient api = WalletApiClient.getInstance(app);
        // The tracking-code request is sent from inside the pay callback using that order's id, so
        // the flag holds the second call's success, not the first's.
        api.postFederationPay(new JsonArray().add("1").add("2"), KycFormsTest.AUTHENTICATOR, "", (ok, order, m) ->
                api.postTrackingCodes(new JSONObject(Map.of("order_id", String.valueOf(order.getOrder_id()))), (ok2, codes, m2) -> issued[0] = ok2));
        idleUntil("the tracking code", () -> issued[0]);

        SelectSegmentActivity screen = paySkyc();
        RecyclerView list = KycFormsTest.rows(screen, R.id.segmentsRecycler);
        // requestLayout on each poll makes the RecyclerView lay out rows that arrive after the
        // screen opened; three rows are the send-to-merchant title plus the two layers.
        idleUntil("the layers", () -> {
            list.requestLayout();
            return list.getChildCount() == 3;
        });
        assertTrue(visibleTexts(list).containsAll(java.util.List.of(screen.getString(R.string.title_send_to_merchant), "Personal", "Documents")));
        // The unfilled Documents layer can't be ticked; the filled Personal one can.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.checkbox).getVisibility());
        Button confirm = screen.findViewById(R.id.confirmButton);
        assertFalse(confirm.isEnabled());   // nothing ticked yet
        // Ticking row 1, the filled Personal layer, is enough to enable confirm.
        tap(list.getChildAt(1).findViewById(R.id.checkbox));
        assertTrue(confirm.isEnabled());
        // The layers were never put on IPFS (no issue address): the chain stops with the server error.
        tap(confirm);
        idleUntil("the error", () -> screen.getString(R.string.server_error).equals(toast()));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // The issue: the Personal layer sealed to the account's curve key on IPFS, listed under the account.
        String layer = servers.wallet.putFile(new CurveKeys(AccountUtils.Companion.getSecretSeed(app)).seal("{\"1\":\"Ali\"}")
                .getBytes(StandardCharsets.UTF_8), "text/plain");
        // The callback sets the flag to false whatever the outcome, and the flag is still true
        // from the first phase, so the wait below ends only once this call has answered.
        WalletApiClient.getInstance(app).submitSelfSign(new Gson().fromJson("{\"applicant_public\":\"" + WalletApplication.accountStore().getActiveKey()
                + "\",\"datetime\":\"1\",\"layers\":[{\"layer_id\":\"1\",\"raw\":\"" + layer + "\",\"signature\":\"s\"}]}", SubmitSelfSign.class), (ok, m) -> issued[0] = false);
        idleUntil("the issue", () -> !issued[0]);
        // A fresh screen is opened so the layers are loaded again, now with the issue in place.
        SelectSegmentActivity again = paySkyc();
        RecyclerView layers = KycFormsTest.rows(again, R.id.segmentsRecycler);
        idleUntil("the layers", () -> {
            layers.requestLayout();
            return layers.getChildCount() == 3;
        });
        tap(layers.getChildAt(1).findViewById(R.id.checkbox));
        tap(again.findViewById(R.id.confirmButton));
        waitForStarted(again, io.calrerex.messenger.activities.AddressManagerActivity.class);
        // body is a static field, hence get(null); the raw value it holds must be the unsealed
        // text, not the file id that was submitted.
        Field body = io.calrerex.messenger.activities.AddressManagerActivity.class.getDeclaredField("body");
        body.setAccessible(true);
        assertEquals("{\"1\":\"Ali\"}", ((BodyAuthRequest) body.get(null)).getLayers().get(0).getRaw());
    }

    @Test
    public void paySkycWithoutAnIssueShowsNoLayers() throws Exception {
        signedUp();
        SelectSegmentActivity screen = paySkyc();
        idleUntil("the empty text", () -> screen.findViewById(R.id.noSegmentsText).getVisibility() == View.VISIBLE);
        // Even with no layers the adapter reports one item, so the expected count is 1, not 0.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.segmentsRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void documentPhotoIsUploadedFromTheGallery() throws Exception {
        signedUp();
        // Granted before the gallery is used, so the form does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SegmentsActivity segments = open(SegmentsActivity.class, SegmentsActivity.Companion.newIntent(app, "1", "Identity", 2));
        RecyclerView list = segments.findViewById(R.id.mRecyclerViewSegmentList);
        // The arguments passed to newIntent yield three rows; row 1 opens the form.
        idleUntil("the segments", () -> list.getChildCount() == 3);
        tap(list.getChildAt(1));
        DynamicFormActivity form = open(DynamicFormActivity.class, waitForStarted(segments, DynamicFormActivity.class));
        // The first field's select button opens a dialog offering the gallery.
        tap(KycFormsTest.rows(form, R.id.recyclerView).getChildAt(0).findViewById(R.id.btn_select));
        tap(shownDialog().findViewById(R.id.linear_gallery));
        // The pick intent is only recorded, not run; receiveResult below feeds the picked file
        // back as the gallery would.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800x600 PNG is written to the cache so Uri.fromFile points at a real image.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The image path is set asynchronously, so the test waits before going on.
        idleUntil("the photo", () -> form.getList().get(0).getImagePath() != null);
        tap(form.findViewById(R.id.button_next));
        tap(shownDialog().findViewById(R.id.button_accept));
        waitForStarted(form, SelectAuthenticationTypeActivity.class);
        // Field "4" of the fields record holds the uploaded photo's hash; fetching it from the
        // server's ipfs path and getting a non-empty body shows the upload arrived.
        String hash = JsonParser.parseString(servers.wallet.record("fields", PHONE)).getAsJsonObject().get("4").getAsString();
        try (java.io.InputStream held = new URL(servers.wallet.url() + "microservice/ipfs/" + hash).openStream()) {
            assertTrue(held.readAllBytes().length > 0);
        }
    }
}
