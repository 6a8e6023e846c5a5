/*
 * Tests the payment-request QR screen and the deep link it shares, using the SendScreens helpers
 * for a funded home with the account me, the PIN and the app. The first test generates a request,
 * pulls the link out of the share chooser and decodes it. It then follows the link from the splash
 * screen through the wallet home and the address screen to the send screen's extras. The second
 * test feeds the address screen a request with a bad destination.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/** A payment-request QR with amount and memo, and its shared link opening the send screen on the payer's phone. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrRequestTest extends SendScreens {

    @Test
    public void theRequestLinkOpensTheSendScreen() throws Exception {
        home("100");
        // PMN is the token the request is for.
        QrCodeGeneratorActivity qr = open(QrCodeGeneratorActivity.class, QrCodeGeneratorActivity.Companion.createIntent(app, "PMN"));
        ((EditText) qr.findViewById(R.id.etAmount)).setText("7");
        ((EditText) qr.findViewById(R.id.etMemo)).setText("coffee");
        tap(qr.findViewById(R.id.btnGenerate));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.iv_QrCode).getVisibility());
        tap(qr.findViewById(R.id.btnShareLink));
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        // The chooser wraps the share intent, whose text is the link.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link's path, without its leading slash, is Base64 of UTF-8 JSON whose value object
        // holds the request.
        JSONObject value = new JSONObject(new String(Base64.getDecoder().decode(Uri.parse(link).getPath().substring(1)), StandardCharsets.UTF_8))
                .getJSONObject("value");
        assertEquals(me, value.getString("destination"));
        assertEquals("7", value.getString("amount"));

        new SharedPreferencesHandler(null).saveFireBaseToken("push-token");
        SplashScreenActivity splash = open(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, SplashScreenActivity.class));
        // Launched as a VIEW intent with the link as its data, the splash reaches the welcome
        // screen; the PIN is then put in the session so the home opens without a check.
        waitForStarted(splash, WelcomeActivity.class);
        WalletApplication.getUserSession().setPin(PIN);
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // The home passes the pending request to the address screen, which checks it and starts
        // the send screen.
        StellarAddressActivity address = open(StellarAddressActivity.class, waitForStarted(wallet, StellarAddressActivity.class));
        Intent send = waitForStarted(address, SendActivity.class);
        assertEquals(me, send.getStringExtra(SendActivity.ARG_ADDRESS_DATA));
        assertEquals("7", send.getStringExtra(SendActivity.AMOUNT_TOKEN));
        // The memo travels Base64-encoded in its extra.
        assertEquals("coffee", new String(Base64.getDecoder().decode(send.getStringExtra(SendActivity.MEMO)), StandardCharsets.UTF_8));
    }

    @Test
    public void aRequestToABadAddressIsRefused() throws Exception {
        home("100");
        WalletApplication.getUserSession().setPin(PIN);
        // Same shape as the shared request, but with a destination that is not a valid address.
        String request = "{\"destination\":\"GNOTANADDRESS\",\"code\":\"PMN\",\"issuer\":\"\",\"amount\":\"3\",\"memo-value\":\"\"}";
        StellarAddressActivity address = open(StellarAddressActivity.class, StellarAddressActivity.Companion.createDeepLinkIntent(app, request));
        assertEquals(app.getString(R.string.your_public_key_is_not_valid_address), toast());
        // The screen stays open after the refusal.
        assertFalse(address.isFinishing());
    }
}
