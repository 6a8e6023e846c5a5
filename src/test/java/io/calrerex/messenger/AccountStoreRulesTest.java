package io.calrerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import io.calrerex.messenger.models.SharedPreferencesHandler;
import storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountStoreRulesTest {

    @Test
    public void accountsAreAddedSwitchedAndRemovedAndThePinTimesOutAfterTenMinutes() {
        AccountStore store = WalletApplication.accountStore();
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);

        store.addAccountId("GA1", "GA1");
        store.setAccountEncryptedPhrase("GA1", "phrase-1");
        store.addAccountId("GA2", "GA2");
        store.setAccountEncryptedPhrase("GA2", "phrase-2");
        assertEquals("GA2", memory.getCurrentAccount());
        assertTrue(store.isSessionValid("GA1"));

        store.setCurrentAccount("GA1");
        assertEquals("GA1", store.getActiveAccountId());

        assertTrue(store.requiresPin("GA1"));
        WalletApplication.getUserSession().setPin("1234");
        assertFalse(store.requiresPin("GA1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(store.requiresPin("GA1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(store.requiresPin("GA1"));

        store.removeAccount("GA1");
        assertFalse(store.hasAccount("GA1"));
        assertFalse(store.isSessionValid("GA1"));
        assertEquals("GA2", memory.getCurrentAccount());
        assertTrue(store.clearAll());
        assertFalse(store.requiresPin("GA2"));
    }
}
