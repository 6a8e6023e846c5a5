package io.calrerex.messenger.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.kyc.MerchantInfoActivity;

/** Registering as a merchant: the form, the PIN, the platform signer added on the ledger, the information saved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class MerchantTest extends FundedAccountTest {

    private MerchantInfoActivity form() {
        MerchantInfoActivity screen = open(MerchantInfoActivity.class, MerchantInfoActivity.Companion.createIntent(app));
        Spinner country = screen.findViewById(R.id.spn_business_country);
        idleUntil("the lists", () -> country.getAdapter() != null && country.getAdapter().getCount() == 3 && screen.findViewById(R.id.btnKyc).isEnabled());
        return screen;
    }

    @Test
    public void registersAfterTheSignerTransaction() throws Exception {
        MerchantInfoActivity screen = form();
        ((Spinner) screen.findViewById(R.id.spn_business_country)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spn_business_type)).setSelection(1);
        type(screen, R.id.etv_business_name_persian, "فروشگاه");
        type(screen, R.id.etv_business_name_english, "Sample shop");
        type(screen, R.id.etv_telephone, "02188880000");
        type(screen, R.id.etv_postal_code, "1234567890");
        idleUntil("the choices", () -> ((Spinner) screen.findViewById(R.id.spn_business_type)).getSelectedItemPosition() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(screen, R.id.btnKyc);
        enterPin(screen);
        idleUntil("the saved information", screen::isFinishing);
        String merchant = servers.wallet.record("merchant", account);
        assertTrue(merchant, merchant.contains("Sample shop") && merchant.contains("ARM"));
        try (InputStream in = new URL(servers.horizonLive.url() + "accounts/" + account).openStream()) {
            String ledger = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(ledger, ledger.contains("GB6TYUDFDBBDFDYXRVPSYRYW3GQQAHONXM6NZJWM6RBKX4NUXKV23FSI"));
        }
    }

    @Test
    public void anEmptyFormIsRefused() {
        MerchantInfoActivity screen = form();
        click(screen, R.id.btnKyc);
        String refused = app.getString(R.string.plz_fill_info);
        idleUntil("the message", () -> ShadowToast.getLatestToast() != null && refused.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertNull(servers.wallet.record("merchant", account));
    }
}
