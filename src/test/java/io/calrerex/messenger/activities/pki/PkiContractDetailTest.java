package io.calrerex.messenger.activities.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.certificate.CertificateChecker;
import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.WalletManagerActivity;
import mnemonic.MnemonicGenerator;
import org.calrerex.sdk.KeyPair;

/** A contract's detail: each signer's CMS signature checked against the contract hash and the signer's account, and signing it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class PkiContractDetailTest extends ScreenTest {

    private Application app;
    private String account, mnemonic;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mnemonic = MnemonicGenerator.generate();
        account = signedIn("989120000016", mnemonic, "5555");
    }

    private String cms(Activity screen, String hash, KeyPair signer) throws Exception {
        CertificateChecker checker = new CertificateChecker(screen);
        X509Certificate cert = checker.parsePemCertificate(servers.wallet.certify(signer.getAccountId()));
        return checker.signData(hash.getBytes(), cert, signer);
    }

    private static KeyPair someone() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return KeyPair.fromSecretSeed(seed);
    }

    private String verifyStatus(PkiContractDetailActivity screen, String signer) {
        RecyclerView rows = screen.findViewById(R.id.rv_ContractMember);
        idleUntil("the signers", () -> rows.getChildCount() == 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (signer.equals(((TextView) row.findViewById(R.id.tv_public)).getText().toString())) row.findViewById(R.id.img_verify_status).performClick();
        }
        TextView status = shownDialog().findViewById(R.id.tv_verify_status);
        idleUntil("the check", () -> status.getText().length() > 0);
        shownDialog().dismiss();
        return status.getText().toString();
    }

    @Test
    public void eachSignatureIsCheckedAndSigningNeedsACertificate() throws Exception {
        KeyPair ann = someone(), ben = someone();
        String file = servers.wallet.putFile("Rent is 10 a month".getBytes(), "text/plain");
        String id = servers.wallet.pkiContract(ann.getAccountId(), "Lease", file, ann.getAccountId(), ben.getAccountId(), account);
        PkiContractDetailActivity screen = open(PkiContractDetailActivity.class, PkiContractDetailActivity.Companion.createDetailIntent(app, id));
        servers.wallet.signPkiContract(id, ann.getAccountId(), cms(screen, file, ann));
        servers.wallet.signPkiContract(id, ben.getAccountId(), cms(screen, file, ann));   // Ann's signature, claimed as Ben's
        screen.finish();
        PkiContractDetailActivity detail = open(PkiContractDetailActivity.class, PkiContractDetailActivity.Companion.createDetailIntent(app, id));
        idleUntil("the contract", () -> "Lease".equals(((TextView) detail.findViewById(R.id.ed_title_ContractMember)).getText().toString()));
        assertEquals(app.getString(R.string.verified_pki_sign), verifyStatus(detail, ann.getAccountId()));
        assertEquals(app.getString(R.string.not_verified_pki_sign), verifyStatus(detail, ben.getAccountId()));

        detail.findViewById(R.id.btnAddSign_ContractMember).performClick();
        Intent pin = waitForStarted(detail, WalletManagerActivity.class);
        shadowOf(detail).receiveResult(pin, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.import_cert_warn), toast());
    }

    // PkiSignActivity checks the chain against root.crt and etemad.crt from the app's assets, which the tree lacks: its answer is given here.
    @Test
    public void theSignatureFromTheSigningScreenIsSubmitted() throws Exception {
        servers.wallet.certify(account);
        String file = servers.wallet.putFile("Rent is 10 a month".getBytes(), "text/plain");
        String id = servers.wallet.pkiContract(account, "Lease", file, account);
        PkiContractDetailActivity detail = open(PkiContractDetailActivity.class, PkiContractDetailActivity.Companion.createDetailIntent(app, id));
        idleUntil("the sign button", () -> detail.findViewById(R.id.btnAddSign_ContractMember).isShown());
        detail.findViewById(R.id.btnAddSign_ContractMember).performClick();
        shadowOf(detail).receiveResult(waitForStarted(detail, WalletManagerActivity.class), Activity.RESULT_OK, null);
        Intent sign = waitForStarted(detail, PkiSignActivity.class);
        String cms = cms(detail, file, AccountKeys.Companion.toStellarKeyPair(mnemonic, null, true));
        shadowOf(detail).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("cms", cms));
        idleUntil("the submission", () -> servers.wallet.record("pki", id).contains(cms));
        assertTrue(servers.wallet.record("pki", id).contains("\"signer_public\":\"" + account + "\""));
    }
}
