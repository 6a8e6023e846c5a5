package io.calrerex.messenger.activities.exchange;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.ManageSellOfferOperation;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.PathPaymentActivity;
import io.calrerex.messenger.fragments.pathpayment.FragmentPathReceive;
import io.calrerex.messenger.fragments.pathpayment.FragmentPathSend;

/** Strict-send and strict-receive path payments behind the PIN (PMN paid, IRT received through a market maker's offer). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PathPaymentTest extends SignedScreenTest {

    private String me;
    private KeyPair shop;

    /** The payment screen for the shop's address, once the tab's tokens and the shop's IRT line have loaded. */
    private View tab(Class<? extends Fragment> kind, int received) throws Exception {
        me = wallet("100", null);
        shop = other("10");
        servers.horizonLive.issue(shop.getAccountId(), IRT, "0");
        KeyPair maker = other("10");
        servers.horizonLive.issue(maker.getAccountId(), IRT, "10000");
        submit(maker, new ManageSellOfferOperation.Builder(Asset.create(IRT), new AssetTypeNative(), "5000", "0.01").build());

        home();
        PathPaymentActivity screen = open(PathPaymentActivity.class, PathPaymentActivity.Companion.createIntent(app, shop.getAccountId()));
        Fragment f = null;
        for (Fragment x : screen.getSupportFragmentManager().getFragments()) if (kind.isInstance(x)) f = x;
        View v = f.getView();
        if (kind == FragmentPathReceive.class) {
            tap(((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).view);
            ViewPager pages = screen.findViewById(R.id.viewPager);
            idleUntil("the receive tab in sight", () -> {
                pages.computeScroll();   // as each drawn frame does while the pager slides
                return pages.getScrollX() == pages.getWidth();
            });
        }
        TextView status = v.findViewById(received);
        idleUntil("the shop's IRT line", () -> screen.getString(R.string.allowed_to_receive).equals(status.getText().toString()));
        return v;
    }

    @Test
    public void strictSendPaysThroughTheOrderBook() throws Exception {
        View send = tab(FragmentPathSend.class, R.id.header);
        ((EditText) send.findViewById(R.id.AmountInput)).setText("5");
        tap(send.findViewById(R.id.sendButton));
        assertEquals(app.getString(R.string.fill_all_fields), toast());

        ((EditText) send.findViewById(R.id.minAmountInput)).setText("400");
        tap(send.findViewById(R.id.sendButton));
        givePin((Activity) send.getContext(), "5555");
        idleUntil("the payment", () -> "500.0000000".equals(quiet(() -> balance(shop.getAccountId(), IRT))));
    }

    @Test
    public void strictReceiveDeliversTheExactAmount() throws Exception {
        View receive = tab(FragmentPathReceive.class, R.id.trustStatusText);
        ((EditText) receive.findViewById(R.id.sendAmountEditText)).setText("10");
        ((EditText) receive.findViewById(R.id.destAmountEditText)).setText("300");
        tap(receive.findViewById(R.id.sendButton));
        givePin((Activity) receive.getContext(), "5555");
        idleUntil("the payment", () -> "300.0000000".equals(quiet(() -> balance(shop.getAccountId(), IRT))));
        assertEquals("96.99", balance(me, "native").substring(0, 5));
    }
}
