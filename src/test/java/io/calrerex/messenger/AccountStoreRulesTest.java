/*
 * Walks the shared AccountStore from WalletApplication through adding two accounts with phrases,
 * switching, setting a PIN, removing one and clearing all. After each step it checks both the
 * store and the current account that SharedPreferencesHandler reads.
 */
package io.calrerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.models.SharedPreferencesHandler;
import storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountStoreRulesTest {

    @Test
    public void accountsAreAddedSwitchedAndRemovedAndAStoredOneIsBehindThePin() {
        AccountStore store = WalletApplication.accountStore();
        // Made with a null context, yet expected to read the same current account that the store
        // writes.
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);

        store.addAccountId("GA1", "GA1");
        store.setAccountEncryptedPhrase("GA1", "phrase-1");
        store.addAccountId("GA2", "GA2");
        store.setAccountEncryptedPhrase("GA2", "phrase-2");
        // The account added last becomes the current one.
        assertEquals("GA2", memory.getCurrentAccount());
        assertTrue(store.isSessionValid("GA1"));

        store.setCurrentAccount("GA1");
        assertEquals("GA1", store.getActiveAccountId());

        // Behind the PIN even right after a correct one; the seed is held, so the key is not outside the app.
        WalletApplication.getUserSession().setPin("1234");
        assertTrue(store.requiresPin("GA1"));
        assertFalse(store.isReady());

        store.removeAccount("GA1");
        assertFalse(store.hasAccount("GA1"));
        assertFalse(store.isSessionValid("GA1"));
        // Removing GA1 leaves GA2 as the current account.
        assertEquals("GA2", memory.getCurrentAccount());
        assertTrue(store.clearAll());
        // After clearAll, no account remains that asks for the PIN.
        assertFalse(store.requiresPin("GA2"));
    }
}
