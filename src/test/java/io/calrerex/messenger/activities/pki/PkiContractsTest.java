/*
 * Drives the create-contract and contract-list screens and checks the contracts that the wallet
 * test server stores. The first test fills the title and description, picks a PDF from a folder,
 * and resolves a federation name in the signer dialog. It then submits and checks the stored JSON
 * and the list's three tabs. The second test submits with missing or invalid input and shows that
 * the screen refuses with toasts, stays open and stores nothing.
 */
package io.calrerex.messenger.activities.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import mnemonic.MnemonicGenerator;

/** Contracts: created with a title, a PDF from a picked folder and a signer by federation address, then listed by tab. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PkiContractsTest extends ScreenTest {

    private Application app;
    private String account;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Signs in with a phone of its own and the PIN 5555, and keeps the returned account id to
        // look for in the stored contract.
        account = signedIn("989120000015", MnemonicGenerator.generate(), "5555");
    }

    /**
     * A blank one-page PDF built with PDFBox and returned as bytes, to serve as the content of the
     * picked file.
     */
    private static byte[] pdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(out);
        }
        return out.toByteArray();
    }

    /**
     * Sets the text on the field directly, so no key events are sent, although any text watchers
     * on the field still fire.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void aContractIsCreatedWithASignerByNameAndListed() throws Exception {
        // A random account id for the federation name to resolve to.
        String bob = org.stellar.sdk.KeyPair.random().getAccountId();
        // The test Horizon server resolves this name to the account id above.
        servers.horizonLive.registerName("bob*example.com", bob);
        // The folder holds two files, and deal.pdf is picked from it by name.
        Uri folder = PickedFiles.folder("deal.pdf", pdf(), "notes.txt", new byte[]{1});
        PkiCreateContractActivity create = open(PkiCreateContractActivity.class, PkiCreateContractActivity.Companion.createIntent(app));
        type(create.getWindow().getDecorView(), R.id.tv_contract_title, "Lease");
        type(create.getWindow().getDecorView(), R.id.tv_contract_description, "Flat 3");
        tap(create.findViewById(R.id.img_select_file));
        tap(PickedFiles.pick(create, folder, "deal.pdf"));
        // After picking, the screen shows the chosen file's name.
        assertEquals("deal.pdf", ((TextView) create.findViewById(R.id.etv_file_name)).getText().toString());

        assertEquals("افزودن امضاکننده", ((TextView) create.findViewById(R.id.btn_add_signer)).getText().toString());   // the app starts in Persian
        tap(create.findViewById(R.id.btn_add_signer));
        View dialog = shownDialog().findViewById(R.id.edt_public).getRootView();
        type(dialog, R.id.edt_public, "bob*example.com");
        // The dialog replaces the typed name with the resolved id in the same field, so the wait
        // ends when the field equals the account id.
        idleUntil("the name resolved", () -> bob.equals(((EditText) dialog.findViewById(R.id.edt_public)).getText().toString()));
        tap(dialog.findViewById(R.id.btn_add));
        tap(create.findViewById(R.id.btn_submit));
        idleUntil("the contract", create::isFinishing);
        // All stored contracts as JSON text. The checks below look for the title, the description,
        // both accounts and the pdf content type.
        String stored = servers.wallet.records("pki-contracts", "all");
        assertTrue(stored, stored.contains("\"title\":\"Lease\"") && stored.contains("\"description\":\"Flat 3\"") && stored.contains(bob)
                && stored.contains(account)
                && stored.contains("\"content_type\":\"pdf\""));

        PkiContractListActivity list = open(PkiContractListActivity.class, new android.content.Intent(app, PkiContractListActivity.class));
        // Waits until the new contract's title appears among the list's visible texts.
        idleUntil("the list", () -> visibleTexts(list.findViewById(R.id.contractListvIEW)).contains("Lease"));
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        // The tabs are in this order, and the steps below select them by index.
        assertEquals(java.util.List.of("همه", "برای امضا", "امضا شده"), visibleTexts(tabs));
        // Index 2 is the signed tab. Nobody has signed yet, so it shows the empty view.
        tabs.selectTab(tabs.getTabAt(2));
        idleUntil("the signed tab", () -> list.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
        // Index 1 is the tab for contracts awaiting signature, where the new contract appears.
        tabs.selectTab(tabs.getTabAt(1));
        idleUntil("the unsigned tab", () -> visibleTexts(list.findViewById(R.id.contractListvIEW)).contains("Lease"));
    }

    @Test
    public void aContractNeedsATitleAFileAndValidSigners() throws Exception {
        PkiCreateContractActivity create = open(PkiCreateContractActivity.class, PkiCreateContractActivity.Companion.createIntent(app));
        // Nothing is filled in yet, so the submit is refused.
        tap(create.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.fill_all_fields), toast());
        type(create.getWindow().getDecorView(), R.id.tv_contract_title, "Lease");
        tap(create.findViewById(R.id.btn_add_signer));
        View dialog = shownDialog().findViewById(R.id.edt_public).getRootView();
        // GABC is not a valid account id, so the add is refused with a toast and the dialog stays
        // open, which is why the test then cancels it.
        type(dialog, R.id.edt_public, "GABC");
        tap(dialog.findViewById(R.id.btn_add));
        assertEquals(app.getString(R.string.your_public_key_is_not_valid_address), toast());
        tap(dialog.findViewById(R.id.btn_cancel));
        // A title alone, with no file and no signer, is still refused.
        tap(create.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.fill_all_fields), toast());
        assertFalse(create.isFinishing());
        // "[]" shows that no contract was stored by either refused submit.
        assertEquals("[]", servers.wallet.records("pki-contracts", "all"));
    }
}
