/*
 * Checks screens of the More area by opening them directly with their own intents, or by placing a
 * fragment in the wallet's content container, then reading what they show or start against the
 * test back end and the ledger replacement. The shared setup signs in a phone whose account holds
 * 20 XLM on the live ledger and quietly refuses the cdn host. Several tests change a stored
 * preference partway through (the saved token, the language, the network) and then open the screen
 * or repeat the call to see the other branch. For this reason, the order of steps inside those
 * tests matters.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.AccountSettingsActivity;
import io.calrerex.messenger.activities.BalanceSummaryExceptPMNActivity;
import io.calrerex.messenger.activities.CreateAccountPhrasesActivity;
import io.calrerex.messenger.activities.CreateAccountWarningActivity;
import io.calrerex.messenger.activities.TimeLinesActivity;
import io.calrerex.messenger.activities.TrendsActivity;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.activities.WebViewActivity;
import io.calrerex.messenger.fragments.DebugFragment;
import io.calrerex.messenger.fragments.NetworkFragment;
import io.calrerex.messenger.helpers.SupportHelper;

/**
 * Screens of the More area that nothing in the program opens, started as their host would: the news and
 * notifications timeline, the trends page, calling support, the debug preferences, the network fragment, the
 * account's settings, a token's balance summary and the create-account warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreScreensTest extends MoreTest {

    /**
     * A phone number of its own, distinct from the numbers the other More tests bind on the back
     * end.
     */
    private static final String PHONE = "09120000251";
    private String account;

    @Before
    public void signedIn() {
        refuseQuietly("cdn.example");
        // Creates the account on the live ledger with 20 XLM, so screens that load it from
        // Horizon, such as the account settings, find it there.
        account = signIn(PHONE, "20");
    }

    /**
     * Counts adapter items rather than child views, so rows not yet laid out still count; a list
     * with no adapter yet counts as 0.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The wallet with the fragment in its content area, where its tabs go. */
    private WalletActivity hosting(Fragment fragment) {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // commitNow runs the replace at once, so the fragment's views are in the container when
        // this returns and a test can tap them straight away.
        wallet.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commitNow();
        return wallet;
    }

    @Test
    public void theTimelineListsNewsAndNotificationsAndOpensANewsPage() {
        // One notification and one news item, so the mixed timeline is complete at exactly 2 rows.
        servers.wallet.notify(PHONE, null, "Welcome", "Your wallet is ready");
        servers.wallet.publishNews("Launch", "The wallet is out", "https://wallet.example/news/1");
        TimeLinesActivity timeline = open(TimeLinesActivity.class, TimeLinesActivity.Companion.newIntent(app));
        RecyclerView list = timeline.findViewById(R.id.recyclerView);
        idleUntil("both items", () -> rows(list) == 2);

        // The news filter cuts 2 rows to 1; waiting for the progress bar to be gone as well keeps
        // a stale count from ending the wait early.
        tap(timeline.findViewById(R.id.rb_news));
        idleUntil("the news alone", () -> rows(list) == 1 && timeline.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A view holder exists only once its row is laid out, so position 0 is awaited before it
        // is read or tapped.
        idleUntil("the row", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(visibleTexts(list).contains("Launch"));
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_box));
        Intent page = waitForStarted(timeline, WebViewActivity.class);
        // The news item's link reaches the web view screen in the "url" extra.
        assertEquals("https://wallet.example/news/1", page.getStringExtra("url"));
    }

    @Test
    public void aSignedOutTimelineShowsTheError() {
        // An empty saved token leaves the timeline's requests without a session: a toast appears
        // and no rows are listed.
        memory.saveTokenReal("");
        TimeLinesActivity timeline = open(TimeLinesActivity.class, TimeLinesActivity.Companion.newIntent(app));
        idleUntil("the error", () -> toast() != null);
        assertEquals(0, rows(timeline.findViewById(R.id.recyclerView)));
    }

    @Test
    public void theTrendsPageCarriesTheAccountAndLanguage() {
        TrendsActivity trends = open(TrendsActivity.class, new Intent(app, TrendsActivity.class));
        // The WebView shadow records the last URL handed to it; the page itself is never fetched.
        String url = shadowOf((WebView) trends.findViewById(R.id.trendsWebView)).getLastLoadedUrl();
        // The default language is Persian, so the URL ends in lang=fa and the layout runs right to
        // left; the account goes through the account store's encode first.
        assertEquals("https://trends.wallet.example/?public=" + WalletApplication.accountStore().encode(account) + "&lang=fa", url);
        assertEquals(View.LAYOUT_DIRECTION_RTL, trends.getResources().getConfiguration().getLayoutDirection());

        // setLanguage(false) switches to English; opening the page again gives lang=en and a
        // left-to-right layout.
        memory.setLanguage(false);
        trends = open(TrendsActivity.class, new Intent(app, TrendsActivity.class));
        assertTrue(shadowOf((WebView) trends.findViewById(R.id.trendsWebView)).getLastLoadedUrl().endsWith("&lang=en"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, trends.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void supportDialsTheConfiguredNumberOrSaysTheServerFailed() {
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        SupportHelper.INSTANCE.fetchSupportConfigs(wallet);
        // A one-slot array lets the lambda keep the dial intent; the loop drains started
        // activities and discards any that are not ACTION_DIAL.
        Intent[] dial = new Intent[1];
        idleUntil("the dialer", () -> {
            Intent next = shadowOf(wallet).getNextStartedActivity();
            if (next != null && Intent.ACTION_DIAL.equals(next.getAction())) dial[0] = next;
            return dial[0] != null;
        });
        // This number comes from the test back end's support configuration.
        assertEquals("tel:021-0000-0000", dial[0].getDataString());

        // With the token cleared, the same call shows the server_error toast instead of dialing.
        memory.saveTokenReal("");
        SupportHelper.INSTANCE.fetchSupportConfigs(wallet);
        idleUntil("the error", () -> wallet.getString(R.string.server_error).equals(toast()));
    }

    @Test
    public void theDebugPreferencesShowTheirScreen() {
        WalletActivity wallet = hosting(new DebugFragment());
        // The debug title appearing inside the content container shows that the preference
        // fragment has built its views.
        idleUntil("the preferences", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains(wallet.getString(R.string.debug_title)));
    }

    @Test
    public void theNetworkFragmentSwitchesAndCancelTakesItBack() {
        WalletActivity wallet = hosting(NetworkFragment.Companion.newInstance());
        // Tapping test stores the test network at once and shows the restart dialog; cancel
        // restores live and the status text with it.
        tap(wallet.findViewById(R.id.tv_test));
        assertEquals(memory.TEST, memory.getNetwork());
        assertEquals(wallet.getString(R.string.testNetwork), ((TextView) wallet.findViewById(R.id.tv_status)).getText().toString());
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertEquals(memory.LIVE, memory.getNetwork());
        assertEquals(wallet.getString(R.string.liveNetwork), ((TextView) wallet.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void theAccountSettingsShowTheLedgerAccount() {
        AccountSettingsActivity settings = open(AccountSettingsActivity.class, AccountSettingsActivity.Companion.newIntent(app));
        RecyclerView list = settings.findViewById(R.id.rv_account_setting);
        // Waits for the account's own key among the signers, then checks that the threshold label
        // sits in the same list.
        idleUntil("the signers", () -> visibleTexts(list).contains(account));
        assertTrue(visibleTexts(list).contains(settings.getString(R.string.Threshold)));
    }

    @Test
    public void theBalanceSummaryMarksTheTestNetwork() {
        // The first argument is empty here; the asset code shows as given, and on the live network
        // the test-net label stays gone.
        BalanceSummaryExceptPMNActivity live = open(BalanceSummaryExceptPMNActivity.class, BalanceSummaryExceptPMNActivity.Companion.newIntent(app, "", "IRT"));
        assertEquals("IRT", ((TextView) live.findViewById(R.id.assetCodeText)).getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.testNetLabel).getVisibility());

        // After switching to the test network, a newly opened summary shows the label.
        memory.changeNetwork(memory.TEST);
        BalanceSummaryExceptPMNActivity test = open(BalanceSummaryExceptPMNActivity.class, BalanceSummaryExceptPMNActivity.Companion.newIntent(app, "", "IRT"));
        assertEquals(View.VISIBLE, test.findViewById(R.id.testNetLabel).getVisibility());
    }

    @Test
    public void theCreateAccountWarningWaitsForTheConfirmation() {
        CreateAccountWarningActivity warning = open(CreateAccountWarningActivity.class, new Intent(app, CreateAccountWarningActivity.class));
        // The next-step button starts disabled; checking the box must come before the tap that
        // starts the phrases screen.
        assertFalse(warning.findViewById(R.id.btn_next_step).isEnabled());
        ((CheckBox) warning.findViewById(R.id.cb_confirm)).setChecked(true);
        tap(warning.findViewById(R.id.btn_next_step));
        waitForStarted(warning, CreateAccountPhrasesActivity.class);
    }

    @Test
    public void theNetworkFragmentsRestartDialogShowsOnlyItsOwnViews() {
        WalletActivity wallet = hosting(NetworkFragment.Companion.newInstance());
        tap(wallet.findViewById(R.id.tv_test));
        // The dialog's visible texts must be exactly its message and two buttons in this order, so
        // any extra visible view in the dialog fails the check.
        assertEquals(java.util.List.of(wallet.getString(R.string.SWITCH_FROM_LIVE_TEST), wallet.getString(R.string.restart), wallet.getString(R.string.cancel)),
                visibleTexts(shownDialog().getWindow().getDecorView()));
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertEquals(memory.LIVE, memory.getNetwork());
    }

    @Test
    public void theCreateAccountWarningsBackPictureClosesIt() {
        CreateAccountWarningActivity warning = open(CreateAccountWarningActivity.class, new Intent(app, CreateAccountWarningActivity.class));
        // The back picture closes the warning with the box still unchecked.
        assertEquals(warning.getString(R.string.create_account_understood), ((TextView) warning.findViewById(R.id.cb_confirm)).getText().toString());
        tap(warning.findViewById(R.id.img_back_warning));
        assertTrue(warning.isFinishing());
    }
}
