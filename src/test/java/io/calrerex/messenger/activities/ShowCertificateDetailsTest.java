/*
 * Checks the certificate screen for a signed-in account. When the CA has issued a certificate, the
 * screen shows and saves it. A revocation is refused by the CA, and with no certificate neither
 * save nor revoke acts. Each test signs in afresh in signIn, which keeps the account id that the
 * screen's public key field must show. Before tapping, the tests wait for that field to fill or
 * for the progress bar to hide, since the fetch answers later.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import mnemonic.MnemonicGenerator;

/** My certificate: fetched from the CA for the current account, saved as a .crt, revoked for a chosen reason. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShowCertificateDetailsTest extends ScreenTest {

    private static final String PHONE = "989120000014";
    private Application app;
    private String account;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // signedIn returns the account id; the first two tests compare it with the public key
        // field.
        account = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
    }

    private static String text(ShowCertificateDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountsCertificateIsShownAndSaved() throws Exception {
        requestCertificate(PHONE);
        ShowCertificateDetailsActivity screen = open(ShowCertificateDetailsActivity.class, ShowCertificateDetailsActivity.Companion.createIntent(app));
        // The field stays empty until the CA's answer arrives, so a non-empty text marks the fetch
        // as done.
        idleUntil("the certificate", () -> text(screen, R.id.public_key_info).length() > 0);
        assertEquals(account, text(screen, R.id.public_key_info));
        assertTrue(text(screen, R.id.issuer_info).contains("CN=Wallet Replacement CA"));
        assertEquals("Digital Signature", text(screen, R.id.key_usage));

        tap(screen.findViewById(R.id.save_btn));
        assertEquals(app.getString(R.string.saved_cert), toast());
        // Reads the shared files collection; the saved certificate must be its first row.
        try (Cursor saved = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            String name = saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // A name such as cert_x_1700.crt passes: the prefix, anything, an underscore, then
            // digits before .crt.
            assertTrue(name, name.matches("cert_.*_\\d+\\.crt"));
            assertEquals("Download/Lumora", saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
        }
    }

    // Volley's HurlStack sends no body with a DELETE: the certificate and the reason never reach the CA, which refuses.
    @Test
    public void aRevocationReachesTheCaWithoutItsCertificate() throws Exception {
        requestCertificate(PHONE);
        ShowCertificateDetailsActivity screen = open(ShowCertificateDetailsActivity.class, ShowCertificateDetailsActivity.Companion.createIntent(app));
        idleUntil("the certificate", () -> text(screen, R.id.public_key_info).length() > 0);
        tap(screen.findViewById(R.id.revoke_btn));
        idleUntil("the reasons", () -> shownDialog() != null && shownDialog().isShowing());
        Spinner reasons = shownDialog().findViewById(R.id.spinner_revoke);
        // Three revocation reasons; index 1 picks the second.
        assertEquals(3, reasons.getCount());
        reasons.setSelection(1);
        // Waits for the spinner to report the pick, so agree is tapped with that reason selected.
        idleUntil("the pick", () -> reasons.getSelectedItemPosition() == 1);
        tap(shownDialog().findViewById(R.id.agree));
        idleUntil("the answer", () -> "Unknown certificate".equals(toast()));
        // A refused revocation leaves the screen open, and a fresh screen still finds the
        // certificate.
        assertFalse(screen.isFinishing());
        ShowCertificateDetailsActivity again = open(ShowCertificateDetailsActivity.class, ShowCertificateDetailsActivity.Companion.createIntent(app));
        idleUntil("the certificate, still standing", () -> account.equals(text(again, R.id.public_key_info)));
    }

    @Test
    public void withoutACertificateNothingCanBeSavedOrRevoked() {
        ShowCertificateDetailsActivity screen = open(ShowCertificateDetailsActivity.class, ShowCertificateDetailsActivity.Companion.createIntent(app));
        // With no certificate requested, the hidden progress bar is the only sign that the fetch
        // has answered.
        idleUntil("the answer", () -> screen.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        tap(screen.findViewById(R.id.save_btn));
        tap(screen.findViewById(R.id.revoke_btn));
        // Runs whatever the taps posted, so a late dialog or toast would appear before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertNull(toast());
        assertEquals("", text(screen, R.id.public_key_info));
    }
}
