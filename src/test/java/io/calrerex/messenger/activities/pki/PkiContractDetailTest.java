/*
 * Drives the contract detail and signing screens under Robolectric against the test servers from
 * ScreenTest, then reads back what the wallet server stored. The helpers build on one another.
 * detail opens a contract and waits for its title. addSign taps the button and types the PIN to
 * get the signing screen's intent. sign runs that screen and passes its result back to the detail
 * screen, which then submits and finishes. verifyStatus taps one signer's row and reads the check
 * result from the dialog. Each test starts from the account that signIn creates, and that
 * account's PIN is the 5555 that addSign types.
 */
package io.calrerex.messenger.activities.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.certificate.CertificateChecker;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.WalletManagerActivity;
import mnemonic.MnemonicGenerator;
import org.calrerex.sdk.KeyPair;

/** A contract's detail: each signer's signature checked against the contract and the signer's account, and signing it through the CA chain checks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PkiContractDetailTest extends ScreenTest {

    /**
     * Used both to sign in and, in the signing tests, for requestCertificate, so the certificate
     * and the signed-in account share one phone.
     */
    private static final String PHONE = "989120000016";
    /**
     * Passed as an instance to each converter and verifier, so these calls do not rely on a
     * globally registered provider.
     */
    private final BouncyCastleProvider bc = new BouncyCastleProvider();
    private Application app;
    /**
     * The signed-in account's id. Every test lists it as a signer of the contract it creates.
     */
    private String account;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // signedIn returns the account id, and the PIN given here is the one that addSign and sign
        // type later.
        account = signedIn(PHONE, MnemonicGenerator.generate(), "5555");
    }

    // Signed with a certificate that the signer made for its own key: the contract's check reads only the key in it.
    private String cms(Activity screen, String hash, KeyPair signer) throws Exception {
        // The same name is used as subject and issuer below, so the certificate is self-issued
        // under the signer's account id.
        X500Name name = new X500Name("CN=" + signer.getAccountId());
        // The certificate carries the signer's Ed25519 public key, but it is signed by a fresh EC
        // key that is generated and discarded in this one statement.
        X509CertificateHolder own = new X509v3CertificateBuilder(name, BigInteger.ONE, new Time(new Date(), Locale.ENGLISH), new Time(new Date(), Locale.ENGLISH), name,
                new SubjectPublicKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), signer.getPublicKey()))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate()));
        // signData is given the hash text's bytes, the certificate converted to X509Certificate
        // and the signer's key pair. Its string result is what signPkiContract stores as the
        // signature.
        return new CertificateChecker(screen).signData(hash.getBytes(), new JcaX509CertificateConverter().setProvider(bc).getCertificate(own), signer);
    }

    /**
     * Each call makes a new account from 32 random seed bytes, so the signers differ on every run.
     */
    private static KeyPair someone() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return KeyPair.fromSecretSeed(seed);
    }

    /**
     * Returns the dialog text for the row whose public-key text equals signer. The count of rows
     * is waited for first, so a row that has not been laid out yet cannot be missed.
     */
    private String verifyStatus(PkiContractDetailActivity screen, String signer, int signers) {
        RecyclerView rows = screen.findViewById(R.id.rv_ContractMember);
        idleUntil("the signers", () -> rows.getChildCount() == signers);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only the row that matches has its verify icon tapped, which opens the dialog read
            // below.
            if (signer.equals(((TextView) row.findViewById(R.id.tv_public)).getText().toString())) tap(row.findViewById(R.id.img_verify_status));
        }
        TextView status = shownDialog().findViewById(R.id.tv_verify_status);
        // The status text starts empty and is filled when the check ends, so the test waits for it
        // to be non-empty before reading it.
        idleUntil("the check", () -> status.getText().length() > 0);
        // Dismissed before returning, so the next call's tap opens a fresh dialog.
        shownDialog().dismiss();
        return status.getText().toString();
    }

    private PkiContractDetailActivity detail(String id) {
        PkiContractDetailActivity detail = open(PkiContractDetailActivity.class, PkiContractDetailActivity.Companion.createDetailIntent(app, id));
        // The title reading Lease shows that the contract has loaded. Every contract in these
        // tests is titled Lease.
        idleUntil("the contract", () -> "Lease".equals(((TextView) detail.findViewById(R.id.ed_title_ContractMember)).getText().toString()));
        return detail;
    }

    // "Add Sign" and the PIN: the signing screen's intent.
    private Intent addSign(PkiContractDetailActivity detail) {
        // isShown is true only when the button and all its parents are visible, so the tap waits
        // for the screen to show it.
        idleUntil("the sign button", () -> detail.findViewById(R.id.btnAddSign_ContractMember).isShown());
        tap(detail.findViewById(R.id.btnAddSign_ContractMember));
        givePin(detail, "5555");
        // The intent is returned without opening it, so a test can change server state before the
        // signing screen runs, as the revocation test does.
        return waitForStarted(detail, PkiSignActivity.class);
    }

    // "Add Sign", the PIN, then the signing screen's chain checks (the bundled root.crt and etemad.crt, the CA's OCSP answer) and its signature, handed back.
    private void sign(PkiContractDetailActivity detail) {
        Intent started = addSign(detail);
        // The signing screen runs its checks and finishes on its own, and the test waits for that.
        PkiSignActivity signing = open(PkiSignActivity.class, started);
        idleUntil("the checks and the signature", signing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        // The signing screen's result code and intent are delivered to the detail screen by hand
        // with receiveResult, which triggers the submission the test waits for next.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(signing).getResultIntent());
        idleUntil("the submission", detail::isFinishing);
    }

    /**
     * Scans the stored record's signers array for the entry whose signer_public equals signer, and
     * returns null when no entry matches.
     */
    private JsonObject signerOf(String id, String signer) {
        for (JsonElement e : JsonParser.parseString(servers.wallet.record("pki", id)).getAsJsonObject().getAsJsonArray("signers"))
            if (signer.equals(e.getAsJsonObject().get("signer_public").getAsString())) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void eachSignatureIsCheckedAndSigningNeedsACertificate() throws Exception {
        KeyPair ann = someone(), ben = someone();
        String file = servers.wallet.putFile("Rent is 10 a month".getBytes(), "text/plain");
        String id = servers.wallet.pkiContract(ann.getAccountId(), "Lease", file, ann.getAccountId(), ben.getAccountId(), account);
        // This screen only gives CertificateChecker a context, and it is finished before a fresh
        // detail screen is opened.
        PkiContractDetailActivity screen = open(PkiContractDetailActivity.class, PkiContractDetailActivity.Companion.createDetailIntent(app, id));
        servers.wallet.signPkiContract(id, ann.getAccountId(), cms(screen, file, ann));
        servers.wallet.signPkiContract(id, ben.getAccountId(), cms(screen, file, ann));   // Ann's signature, claimed as Ben's
        screen.finish();
        // Opened after both signatures are stored, so both appear in the list.
        PkiContractDetailActivity detail = detail(id);
        // Three rows are expected, one each for ann, ben and the account.
        assertEquals(app.getString(R.string.verified_pki_sign), verifyStatus(detail, ann.getAccountId(), 3));
        assertEquals(app.getString(R.string.not_verified_pki_sign), verifyStatus(detail, ben.getAccountId(), 3));

        // This time the PIN comes from WalletManagerActivity, whose OK result is fed back by hand.
        tap(detail.findViewById(R.id.btnAddSign_ContractMember));
        Intent pin = waitForStarted(detail, WalletManagerActivity.class);
        shadowOf(detail).receiveResult(pin, Activity.RESULT_OK, null);
        // No certificate was requested in this test, so the screen shows the import warning
        // instead of starting the signing screen.
        assertEquals(app.getString(R.string.import_cert_warn), toast());
    }

    @Test
    public void aPdfContractIsSignedUnderTheCaChain() throws Exception {
        // The account needs a certificate before the signing screen's chain checks can pass.
        requestCertificate(PHONE);
        String ben = someone().getAccountId();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        // The account and ben are the signers, and only the account signs here.
        String id = servers.wallet.pkiContract(account, "Lease", servers.wallet.putFile(pdf.toByteArray(), "application/pdf"), account, ben);
        PkiContractDetailActivity detail = detail(id);
        sign(detail);

        // After signing, the record's file_name names the stored file, which is fetched from the
        // test server's ipfs path.
        String file = JsonParser.parseString(servers.wallet.record("pki", id)).getAsJsonObject().get("file_name").getAsString();
        byte[] signed = new URL(servers.wallet.url() + "microservice/ipfs/" + file).openStream().readAllBytes();
        try (PDDocument document = Loader.loadPDF(signed)) {
            PDSignature signature = document.getSignatureDictionaries().get(0);
            // getSignedContent gives the bytes that the signature's byte range covers and
            // getContents gives the CMS blob, so together they form a detached CMS.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed)), signature.getContents(signed));
            // The first signer is taken, since the blank PDF was given a single signature.
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            X509Certificate cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                    (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next());
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bc).build(cert)));
            // verify throws if this CA key did not sign the certificate, which fails the test.
            cert.verify(CertificateFactory.getInstance("X.509").generateCertificate(app.getAssets().open("etemad.crt")).getPublicKey());
            assertTrue(new CertificateChecker(detail).matchesAccount(cert, account));
            assertFalse(new CertificateChecker(detail).matchesAccount(cert, ben));
        }

        // The account's signature, claimed as Ben's too: the PDF's signature is the account's, not Ben's.
        servers.wallet.signPkiContract(id, ben, signerOf(id, account).get("signed_hash").getAsString());
        // Reopened so that the extra signature shows, with two rows for the account and ben.
        PkiContractDetailActivity again = detail(id);
        assertEquals(app.getString(R.string.verified_pki_sign), verifyStatus(again, account, 2));
        assertEquals(app.getString(R.string.not_verified_pki_sign), verifyStatus(again, ben, 2));
    }

    // A PDF that can't be read: the signing screen ends with the failure result, as a failed check does.
    @Test
    public void aDamagedPdfEndsTheSigningScreen() throws Exception {
        requestCertificate(PHONE);
        // Starts with a PDF header but has no body, so the signing screen cannot read it.
        String id = servers.wallet.pkiContract(account, "Lease", servers.wallet.putFile("%PDF-1.4 cut short".getBytes(), "application/pdf"), account);
        // The detail screen is opened only to reach the signing intent, and the test checks the
        // signing screen's result code.
        PkiSignActivity signing = open(PkiSignActivity.class, addSign(detail(id)));
        idleUntil("the signature", signing::isFinishing);
        assertEquals(PkiSignActivity.SIGN_RESULT_CANCELED, shadowOf(signing).getResultCode());
    }

    // The OCSP check finds the certificate revoked: the signing screen stops, and the dialog names the check that failed.
    @Test
    public void aRevokedCertificateStopsTheSignatureAndTheDialogNamesTheFailedCheck() throws Exception {
        requestCertificate(PHONE);
        // A text file, so the revocation is seen in the chain checks rather than in PDF handling.
        String id = servers.wallet.pkiContract(account, "Lease", servers.wallet.putFile("Rent is 10 a month".getBytes(), "text/plain"), account);
        PkiContractDetailActivity detail = detail(id);
        // The intent is taken before the revocation, so the signing screen's checks run against a
        // revoked certificate.
        Intent started = addSign(detail);

        // Reads the account's current certificate from the server so the revocation below can name
        // it.
        String cert = JsonParser.parseString(call("GET", "microservice/pki/certificate/v2?public=" + account, null))
                .getAsJsonObject().getAsJsonObject("data").get("certificate").getAsString();
        // Revokes that certificate on the server, so the OCSP answer the signing screen gets
        // reports it revoked.
        call("DELETE", "microservice/pki/certificate", "{\"certificate\":\"" + cert + "\",\"reason_code\":1}");

        PkiSignActivity signing = open(PkiSignActivity.class, started);
        idleUntil("the checks", signing::isFinishing);
        assertEquals(PkiSignActivity.SIGN_RESULT_CANCELED, shadowOf(signing).getResultCode());
        // The failure code and intent are handed to the detail screen, which then shows the dialog
        // of checks.
        shadowOf(detail).receiveResult(started, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        // The root view of the dialog that holds iv_error, so visibleTexts searches the whole
        // dialog.
        View shown = shownDialog().findViewById(R.id.iv_error).getRootView();
        assertTrue(shownDialog().findViewById(R.id.icon_ocsp).isShown());
        // The icon is checked by the drawable resource it was created from, which must be the fail
        // image.
        assertEquals(R.drawable.sign_fail, shadowOf(((ImageView) shownDialog().findViewById(R.id.icon_ocsp)).getDrawable()).getCreatedFromResId());
        assertTrue(visibleTexts(shown).contains(app.getString(R.string.sign_check_ocsp)));
        assertFalse(visibleTexts(shown).contains(app.getString(R.string.sign_check_crl)));   // no CRL check ran
    }

    @Test
    public void aHashContractIsSignedAsCms() throws Exception {
        // With a certificate in place, a plain-text contract goes through the same sign helper as
        // the PDF test.
        requestCertificate(PHONE);
        String id = servers.wallet.pkiContract(account, "Lease", servers.wallet.putFile("Rent is 10 a month".getBytes(), "text/plain"), account);
        sign(detail(id));
        // A fresh detail screen lists the single signer, the account, and its stored signature
        // verifies.
        assertEquals(app.getString(R.string.verified_pki_sign), verifyStatus(detail(id), account, 1));
    }
}
