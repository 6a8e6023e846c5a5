package io.calrerex.messenger.activities.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.AccountKeys;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.ShowCertificateDetailsTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;
import security.crypto.AndroidKeyStoreStandIn;

/** Creating a contract: what the screen refuses before anything is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class PkiContractsTest extends ScreenTest {

    private Application app;
    private String account;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        new SharedPreferencesHandler(null).saveTokenReal(servers.wallet.register("989120000015"));
        AccountKeys.Companion.createAccount(app, MnemonicGenerator.generate(), null, "5555", true);
        WalletApplication.Companion.setPinCheckPending(false);
        account = WalletApplication.accountStore().getActiveKey();
        WalletApplication.accountStore().setAccountName(account, "Main");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void aContractNeedsATitleAFileAndValidSigners() throws Exception {
        PkiCreateContractActivity create = open(PkiCreateContractActivity.class, PkiCreateContractActivity.Companion.createIntent(app));
        create.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.fill_all_fields), ShowCertificateDetailsTest.toast());
        type(create.getWindow().getDecorView(), R.id.tv_contract_title, "Lease");
        create.findViewById(R.id.btn_add_signer).performClick();
        View dialog = shownDialog().findViewById(R.id.edt_public).getRootView();
        type(dialog, R.id.edt_public, "GABC");
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.your_public_key_is_not_valid_address), ShowCertificateDetailsTest.toast());
        dialog.findViewById(R.id.btn_cancel).performClick();
        create.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.fill_all_fields), ShowCertificateDetailsTest.toast());
        assertFalse(create.isFinishing());
        assertEquals("[]", servers.wallet.records("pki-contracts", "all"));
    }
}
