/*
 * Exercises the contact screens against a fake phone contacts provider and the fake wallet server.
 * The tests cover inviting a phone contact by SMS, which lowers the invite quota, and adding,
 * editing and paying a contact's stored address. They also create a named contact with two
 * addresses and find an account by phone number to send to it. Before each test the
 * ContactsRepository singleton is reset by reflection and contact permissions are granted, so
 * every screen reads the provider registered for that test. Most tests start from SendScreens'
 * home("100").
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import io.calrerex.messenger.R;
import io.calrerex.messenger.models.Contact;
import io.calrerex.messenger.models.ContactsResult;
import repository.ContactsRepository;

/** The address book: phone contacts with the SMS invite, a contact's addresses, the online search by phone number. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactsTest extends SendScreens {

    /** The phone's contacts provider with two people. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order and returns the same two people for every query.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Each row's four values fill the caller's projection by position, so MatrixCursor
            // rejects a query that asks for any other number of columns; the fourth value is null.
            rows.addRow(new Object[] {1L, "Reza Karimi", "09123333333", null});
            rows.addRow(new Object[] {2L, "Sara Ahmadi", "09122222222", null});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted and dropped, so nothing done through this provider changes what a
         * later query returns.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void phoneBook() throws Exception {
        // Sets the static instance field to null so the next getInstance builds a fresh
        // repository; otherwise one left over from an earlier test could keep its cached contacts.
        Field instance = ContactsRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so queries to the system contacts URIs
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * Opens the contact screen and returns only once both phone contacts are listed and the invite
     * quota reads 5.
     */
    private ContactActivity contacts() throws Exception {
        home("100");
        ContactActivity screen = open(ContactActivity.class, new Intent(app, ContactActivity.class));
        RecyclerView list = screen.findViewById(R.id.contact_list);
        idleUntil("the phone's contacts", () -> list.getChildCount() == 2 && visibleTexts(screen.findViewById(R.id.gifttext)).contains("5"));
        return screen;
    }

    /**
     * Scans only the rows currently attached to the list and fails with an AssertionError that
     * names the missing contact.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void invitesAPhoneContact() throws Exception {
        ContactActivity screen = contacts();
        RecyclerView list = screen.findViewById(R.id.contact_list);
        tap(row(list, "Sara Ahmadi").findViewById(R.id.btn_invite));
        assertTrue(visibleTexts(shownDialog().findViewById(R.id.invitationText)).contains("09122222222"));
        tap(shownDialog().findViewById(R.id.btnSend));
        // The fake server records the invite under the sender 989120000031; afterwards the quota
        // drops from 5 to 4.
        idleUntil("the invitation", () -> servers.wallet.records("invited", "989120000031").contains("09122222222"));
        idleUntil("the quota", () -> visibleTexts(screen.findViewById(R.id.gifttext)).contains("4"));

        // A second invite to the same number must be refused with the already-invited toast.
        tap(row(list, "Sara Ahmadi").findViewById(R.id.btn_invite));
        tap(shownDialog().findViewById(R.id.btnSend));
        idleUntil("the refusal", () -> app.getString(R.string.thisRecipientHasBeenInvitedAlready).equals(toast()));
    }

    @Test
    public void addsEditsAndPaysAContactsAddress() throws Exception {
        ContactActivity screen = contacts();
        tap(row(screen.findViewById(R.id.contact_list), "Reza Karimi"));
        ShowAddressesActivity addresses = open(ShowAddressesActivity.class, waitForStarted(screen, ShowAddressesActivity.class));
        // Each newAccount call yields a distinct account key, so the edit below changes one
        // address into another.
        String first = newAccount(), second = newAccount();
        tap(addresses.findViewById(R.id.addAddressButton));
        ((EditText) shownDialog().findViewById(R.id.addressEditText)).setText(first);
        tap(shownDialog().findViewById(R.id.addButton));
        RecyclerView list = addresses.findViewById(R.id.addressRecyclerView);
        idleUntil("the new address", () -> list.getChildCount() == 1 && visibleTexts(list).contains(first));

        tap(list.getChildAt(0).findViewById(R.id.btn_edit));
        ((EditText) shownDialog().findViewById(R.id.editAddressEditText)).setText("");
        tap(shownDialog().findViewById(R.id.saveButton));
        assertEquals(app.getString(R.string.fill_the_address), toast());
        tap(list.getChildAt(0).findViewById(R.id.btn_edit));
        ((EditText) shownDialog().findViewById(R.id.editAddressEditText)).setText(second);
        tap(shownDialog().findViewById(R.id.saveButton));
        idleUntil("the edited address", () -> visibleTexts(list).contains(second));

        // The row's send button hands the edited address, not the first one, to SendActivity as
        // ARG_ADDRESS_DATA.
        tap(list.getChildAt(0).findViewById(R.id.btn_send));
        assertEquals(second, waitForStarted(addresses, SendActivity.class).getStringExtra(SendActivity.ARG_ADDRESS_DATA));
    }

    @Test
    public void aNewContactIsTitledByItsNameAndKeepsItsNextAddress() throws Exception {
        home("100");
        String first = newAccount(), second = newAccount();
        StellarAddressActivity create = open(StellarAddressActivity.class, StellarAddressActivity.Companion.createContactIntent(app));
        ((EditText) create.findViewById(R.id.nameEditText)).setText("Ali Rezaei");
        ((EditText) create.findViewById(R.id.addressEditText)).setText(first);
        tap(create.findViewById(R.id.bottomButton));
        ShowAddressesActivity addresses = open(ShowAddressesActivity.class, waitForStarted(create, ShowAddressesActivity.class));
        assertEquals("Ali Rezaei", ((TextView) addresses.findViewById(R.id.contactNameTextView)).getText().toString());

        tap(addresses.findViewById(R.id.addAddressButton));
        ((EditText) shownDialog().findViewById(R.id.addressEditText)).setText(second);
        tap(shownDialog().findViewById(R.id.addButton));
        // The LiveData is filled later, so the test waits until it holds a value before reading
        // it.
        LiveData<ContactsResult> stored = ContactsRepository.getInstance(app).getContacts(true);
        idleUntil("the contacts", () -> stored.getValue() != null);
        // Exactly one contact means the second address joined Ali's contact instead of creating
        // another.
        assertEquals(1, stored.getValue().getStellarContacts().size());
        Contact ali = stored.getValue().getStellarContacts().get(0);
        assertEquals("Ali Rezaei", ali.getName());
        // Both addresses are read from the single string getStellarAddress returns.
        assertTrue(ali.getStellarAddress().contains(first) && ali.getStellarAddress().contains(second));
    }

    @Test
    public void findsAnAccountByPhoneNumberAndSendsToIt() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        // Binds the phone number to the new account on the fake server, so a search by that number
        // finds it.
        servers.wallet.bindAccount("989120000077", to, null);
        // Not yet a tap: the home's send button stays unclickable here (manageSendButton runs before the balance is stored).
        wallet.findViewById(R.id.btn_send).performClick();
        StellarAddressActivity search = open(StellarAddressActivity.class, waitForStarted(wallet, StellarAddressActivity.class));
        ((EditText) search.findViewById(R.id.etv_search)).setText("989120000077");
        RecyclerView found = search.findViewById(R.id.searchListView);
        idleUntil("the online contact", () -> found.getChildCount() == 1);
        tap(found.getChildAt(0).findViewById(R.id.btn_send));
        // The dialog lists the found contact's addresses, and only one account is bound to the
        // number, so one row is awaited.
        RecyclerView choices = shownDialog().findViewById(R.id.myList);
        idleUntil("its address", () -> choices.getChildCount() == 1);
        tap(choices.getChildAt(0).findViewById(R.id.btn_choose_address));
        // Choosing the address fills the address field, and the bottom button then passes it on to
        // SendActivity.
        assertEquals(to, ((EditText) search.findViewById(R.id.addressEditText)).getText().toString());
        tap(search.findViewById(R.id.bottomButton));
        assertEquals(to, waitForStarted(search, SendActivity.class).getStringExtra(SendActivity.ARG_ADDRESS_DATA));
    }
}
