package io.calrerex.messenger.activities.lightning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.database.tables.room.ChanelDao;
import io.calrerex.messenger.database.tables.room.ChanelRepository;
import io.calrerex.messenger.database.tables.room.MyRoomConfig;
import io.calrerex.messenger.database.tables.room.RoomChannelModel;
import mnemonic.MnemonicGenerator;

/**
 * The messages between the two sides of a payment channel, played with two accounts on one phone: each message leaves
 * through the share sheet and is shared as text to the other account's channel screen, with that account current and
 * only its own record of the channel in the store, as on its own phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChanelDetailTest extends ScreenTest {

    private Application app;
    private String creator, joiner;
    private RoomChannelModel channel;
    private ChanelDao store;
    private final Map<String, RoomChannelModel> phones = new HashMap<>();
    private String current;

    @Before
    public void aChannelCreated() {
        app = RuntimeEnvironment.getApplication();
        refuseQuietly("cdn.example");
        creator = signedIn("989120000017", MnemonicGenerator.generate(), "5555");
        joiner = signedIn("989120000018", MnemonicGenerator.generate(), "5555");
        servers.horizonLive.createAccount(creator, "250.5");
        servers.horizonLive.createAccount(joiner, "100");
        WalletApplication.accountStore().setCurrentAccount(creator);
        current = creator;
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the balance", () -> visibleTexts(wallet.findViewById(R.id.content_container)).contains("250.5000000"));
        ChanelRepository.INSTANCE.getInstance().clearAll();
        store = MyRoomConfig.getDatabase(app).chanelDao();
        ChanelListActivity list = open(ChanelListActivity.class, ChanelListActivity.Companion.createIntent(app));
        tap(list.findViewById(R.id.btn_add));
        View dialog = shownDialog().findViewById(R.id.et_joinerAddress).getRootView();
        ((EditText) dialog.findViewById(R.id.et_joinerAddress)).setText(joiner);
        ((EditText) dialog.findViewById(R.id.et_creatorShare)).setText("10");
        ((EditText) dialog.findViewById(R.id.et_joinerShare)).setText("5");
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("7");
        ((EditText) dialog.findViewById(R.id.et_chanelName)).setText("Cafe");
        tap(dialog.findViewById(R.id.btn_add));
        idleUntil("the channel's sequences", () -> store.getAll().size() == 1 && store.getAll().get(0).getCreatorNextBumpSn() != null);
        channel = store.getAll().get(0);
    }

    /** The text that the screen sent through the share sheet. */
    private static String sent(Activity screen) {
        Intent[] chooser = new Intent[1];
        idleUntil("the message", () -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The account's own phone: it is current, and only its record of the channel (if any) is stored. */
    private void phoneOf(String account) {
        phones.put(current, store.getById(channel.getId()));
        store.clear();
        if (phones.get(account) != null) store.insert(phones.get(account));
        WalletApplication.accountStore().setCurrentAccount(account);
        current = account;
    }

    private ChanelDetailActivity detail(String account) {
        phoneOf(account);
        return open(ChanelDetailActivity.class, ChanelDetailActivity.Companion.createIntent(app, "PMN", channel.getId()));
    }

    /** The message shared as text to the account's channel screen. */
    private ChanelDetailActivity shareTo(String account, String message) {
        phoneOf(account);
        return open(ChanelDetailActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, ChanelDetailActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, message));
    }

    /** The creator's offer, shown to the joiner, who answers with the dialog's button. */
    private ChanelDetailActivity offeredAndAnswered(int button) {
        ChanelDetailActivity offer = detail(creator);
        tap(offer.findViewById(R.id.btn_offer_chanel));
        ChanelDetailActivity joinerScreen = shareTo(joiner, sent(offer));
        AlertDialog choice = (AlertDialog) shownDialog();
        assertEquals("10 / 5", ((TextView) choice.findViewById(android.R.id.message)).getText().toString());
        tap(choice.getButton(button));
        return joinerScreen;
    }

    private void pay(String from, String to, String amount) {
        ChanelDetailActivity payer = detail(from);
        ((EditText) payer.findViewById(R.id.et_amount)).setText(amount);
        tap(payer.findViewById(R.id.btn_pay_chanel));
        String payment2 = sent(shareTo(to, sent(payer)));
        String payment4 = sent(shareTo(to, sent(shareTo(from, payment2))));
        shareTo(from, payment4);
    }

    private long balance(String account) {
        return Long.parseLong(servers.horizonLive.account(account).split(" ")[0]);
    }

    @Test
    public void anAcceptedChannelCarriesPaymentsBothWaysAndSettlesOnTheLedger() {
        ChanelDetailActivity joinerScreen = offeredAndAnswered(DialogInterface.BUTTON_POSITIVE);
        String accept = sent(joinerScreen);
        idleUntil("the joiner's record", () -> store.getById(channel.getId()) != null);
        ChanelDetailActivity creatorScreen = shareTo(creator, accept);
        String opened = sent(creatorScreen);
        assertEquals("1", store.getById(channel.getId()).getAgreement());
        for (String escrow : List.of(channel.getGmPub(), channel.getGmaPub(), channel.getGmbPub()))
            assertTrue(servers.horizonLive.account(escrow), servers.horizonLive.account(escrow).contains(joiner + "=1"));
        assertTrue(shareTo(joiner, opened).findViewById(R.id.btn_pay_chanel).isEnabled());

        pay(creator, joiner, "3");
        pay(creator, joiner, "2");
        pay(joiner, creator, "1.5");
        assertEquals("6.5 / 8.5", ((TextView) detail(creator).findViewById(R.id.tv_chanel_shares)).getText().toString());
        ChanelDetailActivity settler = detail(joiner);
        assertEquals("6.5 / 8.5", ((TextView) settler.findViewById(R.id.tv_chanel_shares)).getText().toString());

        tap(settler.findViewById(R.id.btn_settle_chanel));
        String settled = sent(shareTo(creator, sent(settler)));
        assertEquals("5", store.getById(channel.getId()).getAgreement());
        shareTo(joiner, settled);
        assertEquals(app.getString(R.string.receivedTokens), toast());
        assertEquals("5", store.getById(channel.getId()).getAgreement());
        for (String escrow : List.of(channel.getGmPub(), channel.getGmaPub(), channel.getGmbPub()))
            assertNull(servers.horizonLive.account(escrow));
        // The joiner put in 5 and takes out 8.5; the creator put in 10 and the escrows' 9, and takes out the rest, less
        // the fees of the opening, funding and settling transactions (6 + 5 + 4 operations at 100 stroops).
        assertEquals(1_035_000_000L, balance(joiner));
        assertEquals(2_470_000_000L - 15 * 100, balance(creator));
    }

    @Test
    public void aRejectedOfferClosesTheChannel() {
        ChanelDetailActivity joinerScreen = offeredAndAnswered(DialogInterface.BUTTON_NEGATIVE);
        String reject = sent(joinerScreen);
        shareTo(creator, reject);
        idleUntil("the close", () -> store.getAll().isEmpty());
        for (String escrow : List.of(channel.getGmPub(), channel.getGmaPub(), channel.getGmbPub()))
            assertNull(servers.horizonLive.account(escrow));
        assertEquals(1_000_000_000L, balance(joiner));
        phoneOf(joiner);
        assertTrue(store.getAll().isEmpty());
    }
}
