/*
 * Tests how the wallet home routes a code scanned with its QR button. The scan helper taps the
 * button, waits for the camera screen to be started, hands back a scan result, and returns the
 * intent for whichever screen the result opens. An account id and a payment request go to the
 * address screen, a phrase or a secret seed goes to account recovery, and a wc- code goes to the
 * dapps screen. A payment request must go on to fill in the send screen, while a request to a bad
 * address is refused.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.dapps.DAppsActivity;
import mnemonic.MnemonicGenerator;

/** The wallet home's QR button: each kind of scanned code opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanRouterTest extends SendScreens {

    /**
     * Stands in for the camera: the result comes back as an OK result carrying a SCAN_RESULT
     * extra, just as the capture screen returns it. The helper waits until the expected screen has
     * been started.
     */
    private static Intent scan(WalletActivity wallet, String code, Class<? extends Activity> expected) {
        tap(wallet.findViewById(R.id.QRCode));
        Intent camera = waitForStarted(wallet, CaptureActivity.class);
        shadowOf(wallet).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return waitForStarted(wallet, expected);
    }

    @Test
    public void eachCodeOpensItsScreen() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        // A bare account id opens the address screen with the address already filled in and its
        // continue button enabled.
        AddressManagerActivity addresses = open(AddressManagerActivity.class, scan(wallet, to, AddressManagerActivity.class));
        assertEquals(to, ((EditText) addresses.findViewById(R.id.addressEditText)).getText().toString());
        assertTrue(addresses.findViewById(R.id.bottomButton).isEnabled());

        String phrase = MnemonicGenerator.generate();
        // A mnemonic phrase and the secret seed derived from it both lead to account recovery.
        scan(wallet, phrase, RecoverAccountActivity.class);
        scan(wallet, new String(MnemonicGenerator.deriveKeyPair(phrase.toCharArray(), null, 0).getSecretSeed()), RecoverAccountActivity.class);
        scan(wallet, "wc-4f2a/e30=", DAppsActivity.class);
    }

    @Test
    public void aPaymentRequestFillsTheSendScreen() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        // A JSON payment request names the destination, the token, the amount and the memo.
        String request = "{\"destination\":\"" + to + "\",\"code\":\"PMN\",\"issuer\":\"\",\"amount\":\"3\",\"memo-value\":\"inv-7\"}";
        AddressManagerActivity addresses = open(AddressManagerActivity.class, scan(wallet, request, AddressManagerActivity.class));
        SendActivity send = open(SendActivity.class, waitForStarted(addresses, SendActivity.class));
        EditText amount = send.findViewById(R.id.et_send_amount);
        assertEquals("3", amount.getText().toString());
        // The amount comes from the request, so the field is locked.
        assertFalse(amount.isEnabled());
        assertEquals("inv-7", ((EditText) send.findViewById(R.id.et_send_memo)).getText().toString());

        tap(send.findViewById(R.id.btn_send_payment));
        givePin(send);
        // The destination had no account before, so the payment creates it with the 3 paid.
        idleUntil("the payment", () -> nativeBalance(to).equals("3.0000000"));
    }

    @Test
    public void aRequestToABadAddressIsRefused() throws Exception {
        WalletActivity wallet = home("100");
        // The destination is not a valid account id, so the address screen shows a toast and does
        // not go on.
        String request = "{\"destination\":\"GNOTANADDRESS\",\"code\":\"PMN\",\"issuer\":\"\",\"amount\":\"3\",\"memo-value\":\"\"}";
        AddressManagerActivity addresses = open(AddressManagerActivity.class, scan(wallet, request, AddressManagerActivity.class));
        assertEquals(app.getString(R.string.your_public_key_is_not_valid_address), toast());
        // No screen was started after the toast.
        assertEquals(null, shadowOf(addresses).getNextStartedActivity());
    }
}
