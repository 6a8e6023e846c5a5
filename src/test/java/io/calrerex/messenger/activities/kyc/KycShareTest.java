package io.calrerex.messenger.activities.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.network.WalletApiClient;
import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import json.JsonArray;
import mnemonic.MnemonicGenerator;
import security.crypto.AndroidKeyStoreStandIn;

/** Paying SKYC with the layers of the latest issue (SelectSegmentActivity in pay mode, as the wallet's SKYC send opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class KycShareTest extends ScreenTest {
    static final String PHONE = "989120000032";
    final Application app = RuntimeEnvironment.getApplication();

    void signedUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveTokenReal(servers.wallet.register(PHONE));
        memory.savePhoneNumber(PHONE);
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        WalletApplication.Companion.setPinCheckPending(false);
        servers.wallet.bindAccount(PHONE, WalletApplication.accountStore().getActiveKey(), "ali*wallet.example");
    }

    SelectSegmentActivity paySkyc() {
        return open(SelectSegmentActivity.class, SelectSegmentActivity.Companion.createPaySkycIntent(app));
    }

    @Test
    public void paySkycOffersTheIssuedLayers() throws Exception {
        signedUp();
        servers.wallet.putRecord("fields", PHONE, "{\"1\":\"Ali\",\"2\":\"Rezaei\",\"5\":\"1991/7/25\"}");
        // The layers 1 and 2 were paid for and given a tracking code, as the pre-invoice does.
        boolean[] issued = {false};
        WalletApiClient api = WalletApiClient.getInstance(app);
        api.postFederationPay(new JsonArray().add("1").add("2"), KycFormsTest.AUTHENTICATOR, "", (ok, order, m) ->
                api.postTrackingCodes(new JSONObject(Map.of("order_id", String.valueOf(order.getOrder_id()))), (ok2, codes, m2) -> issued[0] = ok2));
        idleUntil("the tracking code", () -> issued[0]);

        SelectSegmentActivity screen = paySkyc();
        RecyclerView list = KycFormsTest.rows(screen, R.id.segmentsRecycler);
        idleUntil("the layers", () -> {
            list.requestLayout();
            return list.getChildCount() == 3;
        });
        assertTrue(visibleTexts(list).containsAll(java.util.List.of(screen.getString(R.string.title_send_to_merchant), "Personal", "Documents")));
        // The unfilled Documents layer can't be ticked; the filled Personal one can.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.checkbox).getVisibility());
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        Button confirm = screen.findViewById(R.id.confirmButton);
        assertTrue(confirm.isEnabled());
        // The layers were never put on IPFS (no issue address): the chain stops with the server error.
        confirm.performClick();
        idleUntil("the error", () -> screen.getString(R.string.server_error).equals(KycHubTest.toast()));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void paySkycWithoutAnIssueShowsNoLayers() throws Exception {
        signedUp();
        SelectSegmentActivity screen = paySkyc();
        idleUntil("the empty text", () -> screen.findViewById(R.id.noSegmentsText).getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.segmentsRecycler)).getAdapter().getItemCount());
    }
}
