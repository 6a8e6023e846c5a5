package io.calrerex.messenger.activities.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.database.tables.room.ChanelRepository;
import io.calrerex.messenger.database.tables.room.RoomChannelModel;
import mnemonic.MnemonicGenerator;

/** Payment channels: one transaction opens the three escrow accounts on Horizon, locked to the wallet key; the channel is listed, deleted once closed, or closed on its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChanelListTest extends ScreenTest {

    private Application app;
    private String account;
    private ChanelListActivity screen;
    private View dialog;

    @Before
    public void openWithBalances() throws Exception {
        app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        account = signedIn("989120000017", MnemonicGenerator.generate(), "5555");
        servers.horizonLive.createAccount(account, "250.5");
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains("250.5000000"));
        ChanelRepository.INSTANCE.getInstance().clearAll();
        screen = open(ChanelListActivity.class, ChanelListActivity.Companion.createIntent(app));
        tap(screen.findViewById(R.id.btn_add));
        dialog = shownDialog().findViewById(R.id.et_joinerAddress).getRootView();
    }

    private void fill(String joiner, String name) {
        ((EditText) dialog.findViewById(R.id.et_joinerAddress)).setText(joiner);
        ((EditText) dialog.findViewById(R.id.et_creatorShare)).setText("10");
        ((EditText) dialog.findViewById(R.id.et_joinerShare)).setText("5");
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("7");
        ((EditText) dialog.findViewById(R.id.et_chanelName)).setText(name);
        tap(dialog.findViewById(R.id.btn_add));
    }

    private RoomChannelModel created() {
        fill(org.stellar.sdk.KeyPair.random().getAccountId(), "Cafe");
        idleUntil("the channel", () -> !ChanelRepository.INSTANCE.getInstance().getAllChanels().isEmpty());
        idleUntil("the list", () -> visibleTexts(screen.findViewById(R.id.rv_chanels)).contains("Cafe"));
        return ChanelRepository.INSTANCE.getInstance().getAllChanels().get(0);
    }

    private View row(int id) {
        return ((RecyclerView) screen.findViewById(R.id.rv_chanels)).getChildAt(0).findViewById(id);
    }

    @Test
    public void aChannelOpensItsEscrowAccountsIsListedAndDeleted() {
        RoomChannelModel channel = created();
        assertEquals("15.0", channel.getCapacity());
        for (String escrow : List.of(channel.getGmPub(), channel.getGmaPub(), channel.getGmbPub()))
            assertEquals(escrow, "30000000 master=0 {" + account + "=1}", servers.horizonLive.account(escrow));
        assertFalse("a pending channel offers no removal", row(R.id.iv_remove).isShown());

        // Settled (as its detail screen records it), the channel is closed and its row offers removal.
        ChanelRepository.INSTANCE.getInstance().updateAgreement(channel, "5");
        screen = open(ChanelListActivity.class, ChanelListActivity.Companion.createIntent(app));
        idleUntil("the closed row", () -> visibleTexts(screen.findViewById(R.id.rv_chanels)).contains(app.getString(R.string.closed)));
        tap(row(R.id.iv_remove));
        idleUntil("the deletion", () -> ChanelRepository.INSTANCE.getInstance().getAllChanels().isEmpty()
                && !visibleTexts(screen.findViewById(R.id.rv_chanels)).contains("Cafe"));
    }

    @Test
    public void aNewChannelClosedOnItsDetailGoesBackToItsCreator() {
        RoomChannelModel channel = created();
        idleUntil("the sequences", () -> ChanelRepository.INSTANCE.getInstance().getChanel(channel.getId()).getCreatorNextBumpSn() != null);
        tap(((RecyclerView) screen.findViewById(R.id.rv_chanels)).getChildAt(0));   // the row itself is the target
        ChanelDetailActivity detail = open(ChanelDetailActivity.class, waitForStarted(screen, ChanelDetailActivity.class));
        assertFalse(detail.findViewById(R.id.btn_settle_chanel).isEnabled());
        tap(detail.findViewById(R.id.btn_close_chanel));
        idleUntil("the close", () -> ChanelRepository.INSTANCE.getInstance().getAllChanels().isEmpty());
        for (String escrow : List.of(channel.getGmPub(), channel.getGmaPub(), channel.getGmbPub()))
            assertNull(servers.horizonLive.account(escrow));
    }

    @Test
    public void aChannelNeedsEveryFieldAndAnotherAccount() {
        fill("", "Cafe");
        assertEquals(app.getString(R.string.enter_all_data), toast());
        tap(screen.findViewById(R.id.btn_add));
        dialog = shownDialog().findViewById(R.id.et_joinerAddress).getRootView();
        fill(account, "Cafe");
        assertEquals(app.getString(R.string.account_address_is_not_valid), toast());
        assertTrue(ChanelRepository.INSTANCE.getInstance().getAllChanels().isEmpty());
    }

    @Test
    public void theDurationIsTypedInDaysWithADecimal() {
        EditText duration = dialog.findViewById(R.id.et_duration);
        duration.requestFocus();
        for (int key : new int[]{android.view.KeyEvent.KEYCODE_2, android.view.KeyEvent.KEYCODE_PERIOD, android.view.KeyEvent.KEYCODE_5}) {
            duration.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            duration.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        assertEquals("2.5", duration.getText().toString());
        ((EditText) dialog.findViewById(R.id.et_joinerAddress)).setText(org.stellar.sdk.KeyPair.random().getAccountId());
        ((EditText) dialog.findViewById(R.id.et_creatorShare)).setText("10");
        ((EditText) dialog.findViewById(R.id.et_joinerShare)).setText("5");
        ((EditText) dialog.findViewById(R.id.et_chanelName)).setText("Cafe");
        tap(dialog.findViewById(R.id.btn_add));
        idleUntil("the channel", () -> !ChanelRepository.INSTANCE.getInstance().getAllChanels().isEmpty());
        assertEquals("216000", ChanelRepository.INSTANCE.getInstance().getAllChanels().get(0).getPaymentDuration());
    }
}
