/*
 * Builds an invitation chain on servers.wallet and checks the tree screen drawn from it. Each
 * helper logs in as a phone by saving the token the server registers for it. invitationCodeOf
 * reads a phone's code from a generated link, and join registers a code as another phone, so the
 * login left behind is the last phone used. Tests therefore log in as USER again before openTree,
 * which waits for the progress bar to go. shown and textView read the tree's visible texts and
 * find the TextView to tap.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.WalletApiClient;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.models.SharedPreferencesHandler;

/**
 * The invitation tree (ShowChildrenActivity) against the wallet back end replacement: who invited the user, the
 * people the user invited and, under each of them, the people they invited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShowChildrenActivityTest extends ScreenTest {

    /**
     * Four phones, each invited by the one above it once a test joins them in that order.
     */
    private static final String INVITER = "09120000010";
    private static final String USER = "09120000011";
    private static final String CHILD = "09120000012";
    private static final String GRAND_CHILD = "09120000013";


    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void loginAs(String phone) {
        // Saving the real token makes later WalletApiClient calls act as this phone.
        new SharedPreferencesHandler(context).saveTokenReal(servers.wallet.register(phone));
    }

    /** The phone's invitation code, read from the invitation link the app generates for it. */
    private String invitationCodeOf(String phone) {
        loginAs(phone);
        AtomicReference<String> link = new AtomicReference<>();
        // A failure still sets the reference, to a failed: text, so the wait ends and the assert
        // below shows the message.
        WalletApiClient.getInstance(context).generateInvitationLink("", (ok, url, message) -> link.set(ok ? url : "failed: " + message));
        idleUntil("the invitation link", () -> link.get() != null);
        String url = link.get();
        assertTrue(url, url.contains("invite/"));
        // Takes what follows invite/ and drops any query: .../invite/AB12?x=1 gives AB12.
        String code = url.substring(url.indexOf("invite/") + "invite/".length());
        return code.contains("?") ? code.substring(0, code.indexOf('?')) : code;
    }

    /** The phone registers the invitation code, as the referral step after verification does; the tree shows the result. */
    private void join(String phone, String invitationCode) {
        loginAs(phone);
        AtomicReference<Boolean> answered = new AtomicReference<>();
        WalletApiClient.getInstance(context).registerInvitationCode(invitationCode,
                (ok, message, data, errorText) -> answered.set(true));
        idleUntil("the invitation code registered", () -> answered.get() != null);
    }

    private ShowChildrenActivity openTree() {
        ShowChildrenActivity activity = open(ShowChildrenActivity.class, ShowChildrenActivity.Companion.newIntent(context));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        idleUntil("the tree", () -> progress.getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> shown(ShowChildrenActivity activity) {
        return visibleTexts(activity.findViewById(R.id.treeContainer));
    }

    private static TextView textView(View view, String text) {
        // Depth-first, children in order; the first exact text match wins, and null means there is
        // none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theTreeShowsTheInviterTheInviteesAndTheirInviteesOnATap() {
        join(USER, invitationCodeOf(INVITER));
        join(CHILD, invitationCodeOf(USER));
        join(GRAND_CHILD, invitationCodeOf(CHILD));
        // The last join left GRAND_CHILD logged in; the tree must be read as USER.
        loginAs(USER);

        ShowChildrenActivity activity = openTree();
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.you_invited_by)));
        assertTrue(shown.toString(), shown.contains(INVITER));
        // The user's own entry here ends with a space; the test without an inviter expects the
        // bare number.
        assertTrue(shown.toString(), shown.contains(USER + " "));
        assertTrue(shown.toString(), shown.contains(CHILD));
        assertFalse("an invitee's invitees stay folded at first", shown.contains(GRAND_CHILD));

        TextView child = textView(activity.findViewById(R.id.treeContainer), CHILD);
        assertNotNull(child);
        tap(child);
        // Tapping an invitee unfolds that invitee's own invitees.
        idleUntil("the invitee's invitees", () -> shown(activity).contains(GRAND_CHILD));
    }

    @Test
    public void withoutAnInviterThePlaceholderSaysSo() {
        join(CHILD, invitationCodeOf(USER));
        loginAs(USER);

        List<String> shown = shown(openTree());
        // The inviter's place holds three dots beside the no_invited text.
        assertTrue(shown.toString(), shown.contains("..."));
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.no_invited)));
        assertTrue(shown.toString(), shown.contains(USER));
        assertTrue(shown.toString(), shown.contains(CHILD));
    }
}
