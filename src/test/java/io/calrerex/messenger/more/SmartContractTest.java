/*
 * Drives the smart-contract editor and list as a user would, against the wallet test server and a
 * live Horizon test server. Two accounts are signed in before each test: the signer first, the
 * creator second. The editor is a RecyclerView whose row 0 is the header (name, source account,
 * sequence, fee) and whose later rows are operations or the add-operation control. Helpers wait
 * for each row's view holder before touching it. The main test stores a contract as the creator,
 * switches the token and current account to the signer, and signs the contract from the list. It
 * then checks the stored JSON and how the list's tabs sort the contract by status.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.stellar.sdk.Server;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.activities.smartcontract.SmartContractActivity;
import io.calrerex.messenger.activities.smartcontract.SmartContractListActivity;
import io.calrerex.messenger.helpers.AssetRegistry;

/**
 * The smart-contract list and editor: a contract built from operations and stored on the back end, then found in
 * the list of the account it names as source and signed there after the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmartContractTest extends MoreTest {

    /**
     * CREATOR and SIGNER are phone numbers; the fields signer and creator hold the account ids
     * that signIn returns for them.
     */
    private static final String CREATOR = "09120000221", SIGNER = "09120000222";
    private String signer, creator;

    @Before
    public void twoAccounts() {
        refuseQuietly("cdn.example");
        // The signer signs in first and the creator second; the signing step later switches the
        // current account to the signer explicitly.
        signer = signIn(SIGNER, "50");
        creator = signIn(CREATOR, "50");
    }

    /**
     * A RecyclerView binds holders lazily, so this polls until the holder at the position exists;
     * reading it earlier would give null and fail with a NullPointerException on itemView.
     */
    private static View row(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        idleUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sets the text directly with no key events, so any watchers on the field react to one change.
     */
    private static void type(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
    }

    /**
     * Opens the list, taps add and waits for the list to start the editor. It then opens the
     * editor with the very intent the list started.
     */
    private SmartContractActivity newContract() {
        SmartContractListActivity list = open(SmartContractListActivity.class, SmartContractListActivity.Companion.createIntent(app));
        tap(list.findViewById(R.id.btnAddSmartCon));
        return open(SmartContractActivity.class, waitForStarted(list, SmartContractActivity.class));
    }

    /** The header filled as a person would: the name, the signer's account as source, its sequence fetched, a fee. */
    private void header(SmartContractActivity editor, String name) {
        // The header is always row 0 of sac_list.
        View header = row(editor, R.id.sac_list, 0);
        type(header, R.id.etv_name, name);
        type(header, R.id.etv_sourceAccount, signer);
        type(header, R.id.etv_baseFee, "100");
        // The sequence number is fetched for the source account typed just above, so the source
        // must be set before this tap.
        tap(header.findViewById(R.id.iv_getSequenceNumber));
        // Looks the row up again on each poll rather than reusing header, since the adapter may
        // rebind the holder after the fetch.
        idleUntil("the sequence number", () -> ((TextView) row(editor, R.id.sac_list, 0).findViewById(R.id.etv_sequenceNumber)).length() > 0);
    }

    /**
     * The JSON text of every stored contract, regardless of account; it reads "[]" when none is
     * stored.
     */
    private String contracts() {
        return servers.wallet.records("contracts", "all");
    }

    @Test
    public void aContractIsStoredListedAndSignedByTheSecondAccount() {
        SmartContractActivity editor = newContract();
        header(editor, "Rent");
        tap(row(editor, R.id.sac_list, 0).findViewById(R.id.etv_from));   // one tap opens the date picker (left without a date)
        assertTrue(shownDialog().isShowing() && shownDialog().findViewById(R.id.btn_select) != null);
        shownDialog().dismiss();
        // Before any operation exists, row 1 holds the add-operation control. After ManageData is
        // picked from the dialog, row 1 becomes that operation's fields.
        tap(row(editor, R.id.sac_list, 1).findViewById(R.id.ll_addOperation));
        tap(shownDialog().findViewById(R.id.daao_ManageData));
        View op = row(editor, R.id.sac_list, 1);
        type(op, R.id.etv_entryName, "rent");
        type(op, R.id.etv_entryValue, "march");
        // Creating finishes the editor only once the back end has stored the contract, hence the
        // wait on isFinishing.
        tap(editor.findViewById(R.id.sac_create_contract));
        idleUntil("the contract stored", editor::isFinishing);
        assertEquals(editor.getString(R.string.contract_created), toast());
        // The accounts list holds just the signer, the source account typed into the header, and
        // not the creator who built the contract.
        assertTrue(contracts(), contracts().contains("\"accounts\":[\"" + signer + "\"]"));

        // The second account's owner opens the list, the contract and signs it.
        memory.saveTokenReal(servers.wallet.register(SIGNER));
        WalletApplication.accountStore().setCurrentAccount(signer);
        SmartContractListActivity list = open(SmartContractListActivity.class, SmartContractListActivity.Companion.createIntent(app));
        View listed = row(list, R.id.rv, 0);
        assertEquals("Rent", ((TextView) listed.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(list.getString(R.string.smart_status_waiting_to_sign), ((TextView) listed.findViewById(R.id.tv_status)).getText().toString());
        tap(listed.findViewById(R.id.ll_box));
        SmartContractActivity signing = open(SmartContractActivity.class, waitForStarted(list, SmartContractActivity.class));
        Button sign = signing.findViewById(R.id.sac_create_contract);
        // The editor reuses the create button for signing; its text turns to the sign label once
        // the loaded contract needs this account's signature.
        idleUntil("the sign button", () -> sign.getText().toString().equals(signing.getString(R.string.sign_contract)));
        tap(sign);
        givePin(signing, PIN);
        idleUntil("the signature sent", signing::isFinishing);
        // After signing, the stored contract's status is "2" and the signer appears in its signers
        // array.
        assertTrue(contracts(), contracts().contains("\"status\":\"2\""));
        assertTrue(contracts(), contracts().contains("\"signers\":[\"" + signer + "\"]"));

        // The list's tabs sort it by status: no longer waiting to sign, now waiting to be submitted.
        SmartContractListActivity after = open(SmartContractListActivity.class, SmartContractListActivity.Companion.createIntent(app));
        RecyclerView rv = after.findViewById(R.id.rv);
        // Waits until the one contract is loaded before switching tabs, so the counts below
        // reflect filtering, not loading.
        idleUntil("the list", () -> rv.getAdapter().getItemCount() == 1);
        ((TabLayout) after.findViewById(R.id.tl)).getTabAt(1).select();
        // Tab 1 holds no contracts once this one is signed and shows the empty-list text instead.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, after.findViewById(R.id.txErrorGetSmartACtList).getVisibility());
        ((TabLayout) after.findViewById(R.id.tl)).getTabAt(2).select();
        // Tab 2 holds the signed contract.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void aContractNeedsANameAndAnOperation() {
        SmartContractActivity editor = newContract();
        tap(editor.findViewById(R.id.sac_create_contract));
        assertEquals(editor.getString(R.string.enter_the_contract_title), toast());

        header(editor, "Empty");
        tap(editor.findViewById(R.id.sac_create_contract));
        assertEquals(editor.getString(R.string.min_op_is_one), toast());
        assertEquals("[]", contracts());
    }

    @Test
    public void aTimeBasedPaymentOpensItsEscrowAccountAndStoresTheContract() throws Exception {
        open(WalletActivity.class, new Intent(app, WalletActivity.class));   // the home loads the balances the token list offers
        idleUntil("the balances", () -> !AssetRegistry.getInstance().getSendBalances().isEmpty());
        SmartContractActivity editor = newContract();
        // The first ready-made contract's button opens the time-based payment dialog.
        tap(row(editor, R.id.sac_ready_contract_rv, 0).findViewById(R.id.readyContractButton));
        idleUntil("the payment dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.dtbp_yes) != null);
        Dialog payment = shownDialog();
        tap(payment.findViewById(R.id.dtbp_yes));
        // Confirming with empty fields only shows the enter-all-data toast and leaves the dialog
        // open for the fields set below.
        assertEquals(editor.getString(R.string.enter_all_data), toast());
        ((EditText) payment.findViewById(R.id.dtbp_receiver)).setText(signer);
        ((EditText) payment.findViewById(R.id.dtbp_amount)).setText("3");
        tap(payment.findViewById(R.id.dtbp_date));   // not focusable: the first touch opens the picker
        // Selects the picker's date unchanged.
        tap(shownDialog().findViewById(R.id.btn_select));
        tap(payment.findViewById(R.id.dtbp_yes));

        // More than three rows means the payment's operations have been added under the header.
        idleUntil("the payment in the editor", () -> rows(editor) > 3);
        type(row(editor, R.id.sac_list, 0), R.id.etv_name, "Allowance");
        tap(editor.findViewById(R.id.sac_create_contract));
        // Storing this contract asks for the PIN, unlike the ManageData contract in the first
        // test.
        givePin(editor, PIN);
        idleUntil("the contract stored", editor::isFinishing);
        JsonObject stored = JsonParser.parseString(contracts()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Allowance", stored.get("name").getAsString());
        // The first stored account is the escrow opened for the payment; the second is the
        // creator.
        String escrow = stored.getAsJsonArray("accounts").get(0).getAsString();
        assertEquals(creator, stored.getAsJsonArray("accounts").get(1).getAsString());
        // Reads the escrow's first balance from the live Horizon server, which shows the escrow
        // account exists on the network.
        assertEquals("2.0000000", new Server(servers.horizonLive.url()).accounts().account(escrow).getBalances()[0].getBalance());
    }

    /**
     * Counts every row in the editor list, the header included.
     */
    private static int rows(SmartContractActivity editor) {
        return ((RecyclerView) editor.findViewById(R.id.sac_list)).getAdapter().getItemCount();
    }

    @Test
    public void anEmptyListSaysSo() {
        // Opened with a plain Intent rather than createIntent; neither account has stored a
        // contract in this test.
        SmartContractListActivity list = open(SmartContractListActivity.class, new Intent(app, SmartContractListActivity.class));
        // The progress bar hides once the answer arrives; only then is the empty-list text
        // checked.
        idleUntil("the answer", () -> list.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txErrorGetSmartACtList).getVisibility());
    }
}
