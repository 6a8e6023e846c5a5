/*
 * Drives the path payment screen under Robolectric against the Horizon replacement. tab() seeds a
 * 100 PMN wallet, a shop with an empty IRT line, and a maker selling IRT for native at 0.01. It
 * opens the screen for the shop's address and returns the chosen tab's view once that tab reports
 * the shop may receive. The payment tests fill the view, tap send, enter PIN 5555 and poll the
 * shop's IRT balance. leaveAfter holds the screen's AsyncTasks in a list, destroys the screen
 * while one is pending, then checks that nothing reached the shop.
 */
package io.calrerex.messenger.activities.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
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

    /**
     * Filled by tab() or the test itself. The controller is kept so that leaveAfter can tear down
     * the very screen whose view tab() returned.
     */
    private String me;
    private KeyPair shop;
    private ActivityController<PathPaymentActivity> controller;

    /** The payment screen for the shop's address, once the tab's tokens and the shop's IRT line have loaded. */
    private View tab(Class<? extends Fragment> kind, int received) throws Exception {
        me = wallet("100", null);
        shop = other("10");
        servers.horizonLive.issue(shop.getAccountId(), IRT, "0");
        KeyPair maker = other("10");
        servers.horizonLive.issue(maker.getAccountId(), IRT, "10000");
        // The price is native per IRT, so 300 IRT costs 3 PMN and 5 PMN buys 500 IRT. The
        // strict-send, strict-receive and leaveAfter numbers all rest on this offer.
        submit(maker, new ManageSellOfferOperation.Builder(Asset.create(IRT), new AssetTypeNative(), "5000", "0.01").build());

        home();
        controller = Robolectric.buildActivity(PathPaymentActivity.class, PathPaymentActivity.Companion.createIntent(app, shop.getAccountId())).setup();
        PathPaymentActivity screen = controller.get();
        // Flushes the main looper so the pager's fragments are attached before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = null;
        // Keeps the last attached fragment of the requested class. If none is attached, f stays
        // null and getView() ends the test with a NullPointerException.
        for (Fragment x : screen.getSupportFragmentManager().getFragments()) if (kind.isInstance(x)) f = x;
        View v = f.getView();
        if (kind == FragmentPathReceive.class) {
            // The receive form is on the pager's second page. Its slide only advances when
            // computeScroll runs, which the poll below does by hand.
            tap(((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).view);
            ViewPager pages = screen.findViewById(R.id.viewPager);
            idleUntil("the receive tab in sight", () -> {
                pages.computeScroll();   // as each drawn frame does while the pager slides
                // Page 1 begins one pager width from the left, so a scroll offset equal to the
                // width means the slide has finished.
                return pages.getScrollX() == pages.getWidth();
            });
        }
        TextView status = v.findViewById(received);
        // The status view differs per tab (header on send, trustStatusText on receive). Sends are
        // only tried once it reads allowed_to_receive.
        idleUntil("the shop's IRT line", () -> screen.getString(R.string.allowed_to_receive).equals(status.getText().toString()));
        return v;
    }

    // The help button's picture (served here for images.example, which no setting reaches) fills the dialog's width in its own proportions.
    @Test
    public void theHelpPictureTakesTheDialogsWidth() throws Exception {
        me = wallet("100", null);
        home();
        // Saved so that the finally block can put the app's own Picasso back for later tests.
        Picasso earlier = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        Picasso pictures = new Picasso.Builder(app).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request request) {
                return "images.example".equals(request.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                // Each handled request yields a 200 by 400 pixel bitmap. Its 1:2 shape is what the
                // height check below relies on.
                return new Result(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build();
        // Picasso hands out this static instance, so the help dialog loads its picture through the
        // handler above.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", pictures);
        try {
            PathPaymentActivity screen = open(PathPaymentActivity.class, PathPaymentActivity.Companion.createIntent(app, me));
            tap(screen.findViewById(R.id.helpButton));
            idleUntil("the help picture", () -> shownDialog() != null && shownDialog().findViewById(R.id.dialogImage) != null);
            View picture = shownDialog().findViewById(R.id.dialogImage);
            // Besides matching its parent, the width must exceed 200 times the display density, so
            // the picture was scaled up rather than drawn at its own size. The height equals twice
            // the width within one pixel of rounding.
            assertEquals(((View) picture.getParent()).getWidth(), picture.getWidth());
            assertTrue(picture.getWidth() > 200 * app.getResources().getDisplayMetrics().density);
            assertEquals(picture.getWidth() * 2, picture.getHeight(), 1);
        } finally {
            // Runs even when an assertion failed, so the replacement never leaks into other tests.
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", earlier);
            pictures.shutdown();
        }
    }

    @Test
    public void aScreenRestoredInANewProcessKeepsItsAddress() throws Exception {
        me = wallet("100", null);
        shop = other("10");
        home();
        ActivityController<PathPaymentActivity> screen = Robolectric.buildActivity(PathPaymentActivity.class, PathPaymentActivity.Companion.createIntent(app, shop.getAccountId())).setup();
        // Saves instance state, destroys the activity and builds a new one from that state.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shop.getAccountId(), ((TextView) screen.get().findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void strictSendPaysThroughTheOrderBook() throws Exception {
        View send = tab(FragmentPathSend.class, R.id.header);
        open(PathPaymentActivity.class, PathPaymentActivity.Companion.createIntent(app, me));   // a second screen, for another address
        ((EditText) send.findViewById(R.id.AmountInput)).setText("5");
        // The minimum amount is still empty, so the screen refuses before any PIN prompt.
        tap(send.findViewById(R.id.sendButton));
        assertEquals(app.getString(R.string.fill_all_fields), toast());

        ((EditText) send.findViewById(R.id.minAmountInput)).setText("400");
        // 5 PMN at 0.01 each buys 500 IRT, above the 400 minimum, so the order book can fill the
        // strict send.
        tap(send.findViewById(R.id.sendButton));
        givePin((Activity) send.getContext(), "5555");
        // balance() throws while the account cannot be read; quiet() turns that into null so the
        // poll keeps going.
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
        // 100 PMN minus the 3 paid for 300 IRT is 97. The network fee takes it just below that, so
        // it reads 96.99.
        assertEquals("96.99", balance(me, "native").substring(0, 5));
    }

    // At most 1 PMN for 300 IRT, which cost 3: the user leaves the screen while the payment or its account is on the way.
    private void leaveAfter(int answers) throws Exception {
        View receive = tab(FragmentPathReceive.class, R.id.trustStatusText);
        ((EditText) receive.findViewById(R.id.sendAmountEditText)).setText("1");
        ((EditText) receive.findViewById(R.id.destAmountEditText)).setText("300");
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask the screen starts lands in this list instead of running, so the test
        // decides when each answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        tap(receive.findViewById(R.id.sendButton));
        givePin((Activity) receive.getContext(), "5555");
        // Releases the first `answers` tasks in order. With 1, the account request is answered and
        // the following request is held; with 0, the account request itself is held.
        for (int i = 0; i < answers; i++) {
            idleUntil("the account request", () -> !tasks.isEmpty());
            tasks.remove(0).run();
        }
        idleUntil("the next request", () -> !tasks.isEmpty());
        // The screen goes through pause, stop and destroy while the held task is still unrun.
        controller.pause().stop().destroy();
        // Its result now reaches a destroyed screen. Idling the looper lets any callback it posted
        // run before the check.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The 1 PMN limit is below the 3 that 300 IRT costs, and a late account must not start a
        // payment. Either way the shop's line stays at zero.
        assertEquals("0.0000000", balance(shop.getAccountId(), IRT));
    }

    @Test
    public void aRefusalThatLandsAfterTheUserLeftIsDropped() throws Exception {
        // Account answered before leaving; the refused payment returns after the screen is gone.
        leaveAfter(1);
    }

    @Test
    public void anAccountThatLandsAfterTheUserLeftSendsNothing() throws Exception {
        // Nothing answered before leaving; the account arrives after the screen is gone.
        leaveAfter(0);
    }
}
