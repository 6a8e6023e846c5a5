/*
 * Drives InvitationActivity against the test back end for one signed-in phone whose account is
 * bound there but not on the ledger. Each test first shapes the phone's gift destination on the
 * back end, then opens the screen through invitation(), which waits for the accounts to load. With
 * a gift address, generating a link with an empty description gives only a toast; with a
 * description, it builds a link ending in the encoded memo, and memory keeps it so a later screen
 * shows the link and description again. Without an address, a note shows, link generation stays
 * disabled, and the children list is still reachable.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.InvitationActivity;
import io.calrerex.messenger.activities.ShowChildrenActivity;

/**
 * Inviting friends: the phone's accounts and its gift address from the back end, then a shared invitation link.
 * Setting the gift address sends PATCH, which the JVM's HttpURLConnection under the test host refuses, so the
 * address stands on the back end as that request leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InvitationTest extends MoreTest {

    private static final String PHONE = "09120000261";
    private String account;

    @Before
    public void signedIn() {
        // A null xlm skips creating the account on the live ledger; these tests need only the
        // binding on the back end.
        account = signIn(PHONE, null);
    }

    private InvitationActivity invitation() {
        InvitationActivity screen = open(InvitationActivity.class, new Intent(app, InvitationActivity.class));
        // Waits for the set-gift-address button to become enabled, which the test treats as the
        // accounts having arrived; reading the screen earlier would catch it mid-load.
        idleUntil("the accounts", () -> screen.findViewById(R.id.btnSetGiftAddress).isEnabled());
        return screen;
    }

    @Test
    public void withAGiftAddressTheLinkIsMadeAndKept() {
        // The destination is set before the screen opens, so the first load finds it and memory
        // ends up holding it as the gift account.
        servers.wallet.setGiftDestination(PHONE, account);
        InvitationActivity screen = invitation();
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoGiftAddress).getVisibility());
        assertEquals(account, memory.getGiftAccount());

        // Tapping with an empty description gives only the toast and no link.
        tap(screen.findViewById(R.id.btnGenerateLink));
        assertEquals(screen.getString(R.string.enter_the_description), toast());
        ((EditText) screen.findViewById(R.id.edtDescription)).setText("Join me");
        tap(screen.findViewById(R.id.btnGenerateLink));
        TextView link = screen.findViewById(R.id.txtInvitationLink);
        idleUntil("the link", () -> link.length() > 0);
        // The description travels URL-encoded as the memo, so "Join me" ends the link as
        // "Join+me".
        assertTrue(link.getText().toString(), link.getText().toString().contains("invite/") && link.getText().toString().endsWith("memo=Join+me"));
        assertEquals(link.getText().toString(), memory.getInvitationLink());

        // A second screen reads the stored link and description back without generating anything.
        InvitationActivity again = invitation();
        assertEquals(link.getText().toString(), ((TextView) again.findViewById(R.id.txtInvitationLink)).getText().toString());
        assertEquals("Join me", ((EditText) again.findViewById(R.id.edtDescription)).getText().toString());
    }

    @Test
    public void withoutAGiftAddressNoLinkIsOffered() {
        // No destination was set for this phone, so the back end returns the accounts without one.
        InvitationActivity screen = invitation();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoGiftAddress).getVisibility());
        assertFalse(screen.findViewById(R.id.btnGenerateLink).isEnabled());
        tap(screen.findViewById(R.id.btnShowChildren));
        waitForStarted(screen, ShowChildrenActivity.class);
    }
}
