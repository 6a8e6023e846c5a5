package io.calrerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.WalletApiClient;
import app.ui.AccountKeys;
import io.calrerex.messenger.activities.WalletManagerActivity;
import io.calrerex.messenger.activities.PathPaymentActivity;
import io.calrerex.messenger.helpers.PersianDateDialog;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Operation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;

import replacement.Replacements;
import replacement.horizon.HorizonReplacement;
import security.crypto.AndroidKeyStoreStandIn;

/**
 * What the screen tests share: the replacement servers on a free loopback port with the app's server setting pointed
 * at them (any other host is refused and fails the test), and the main looper driven until an answer arrives.
 */
public abstract class ScreenTest {

    static {
        // As on a device, Retrofit answers on the main thread: it picks its Android platform only under the Dalvik VM name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected Replacements servers;
    private ProxySelector systemSelector;
    private final List<String> foreignHosts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> quietHosts = Collections.synchronizedList(new ArrayList<>());
    /** What the last test refused quietly: its image loads (Picasso's, after the home's list fills) can come after its end. */
    private static List<String> earlierQuietHosts = List.of();

    @Before
    public void startServers() throws Exception {
        // Each test is a new start of the app, with an empty key store: the back-end client singleton of an earlier
        // test holds that test's application and settings.
        Field instance = WalletApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PathPaymentActivity.Companion.setPayIRR(false);   // and the pay screen's tab, which a payment by rials sets
        AndroidKeyStoreStandIn.install();
        servers = new Replacements(0);
        servers.start();
        new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).setServerOverride(servers.url());
        systemSelector = ProxySelector.getDefault();
        List<String> earlierQuiet = earlierQuietHosts;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"127.0.0.1".equals(uri.getHost())) {
                    if (!quietHosts.contains(uri.getHost()) && !earlierQuiet.contains(uri.getHost())) foreignHosts.add(uri.getHost());
                    throw new IllegalStateException("connection to " + uri.getHost());
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopServers() {
        ProxySelector.setDefault(systemSelector);
        servers.stop();
        earlierQuietHosts = new ArrayList<>(quietHosts);
        assertEquals(Collections.emptyList(), foreignHosts);
    }

    /** A host still refused, but not counted against the test (e.g. the icon CDN that the replacement's data names). */
    protected void refuseQuietly(String host) {
        quietHosts.add(host);
    }

    /** The phone signed up (its token stored, as verification leaves it) with a new current account behind the PIN, the PIN gate passed; the account's id. */
    protected String signedIn(String phone, String mnemonic, String pin) {
        new SharedPreferencesHandler(null).saveTokenReal(servers.wallet.register(phone));
        AccountKeys.Companion.createAccount(RuntimeEnvironment.getApplication(), mnemonic, null, pin, true);
        WalletApplication.Companion.setPinCheckPending(false);
        return WalletApplication.accountStore().getActiveKey();
    }

    /** The current account's certificate, asked for as the KYC pre-invoice asks (its CSR, named from the phone's form, goes with the tracking codes) and issued by the wallet replacement's CA. */
    protected void requestCertificate(String phone) {
        servers.wallet.putRecord("fields", phone, "{\"1\":\"Ali\",\"2\":\"Rezaei\",\"5\":\"1991/7/25\"}");
        ArrayList<segments.SegmentItem> personal = new ArrayList<>(List.of(new segments.SegmentItem(false, "1", "0", "Personal", "", false, false)));
        io.calrerex.messenger.activities.kyc.PreinvoiceKycActivity invoice = open(io.calrerex.messenger.activities.kyc.PreinvoiceKycActivity.class,
                io.calrerex.messenger.activities.kyc.PreinvoiceKycActivity.Companion.createIntentForAuth(RuntimeEnvironment.getApplication(), personal,
                        "GDCRZZVEUIU6ZZWCGPMWRH2LLCPMC7CWTJELO47CCERXBLJI3SYTTKPF", null, null, null));
        idleUntil("the invoice", () -> invoice.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        ((android.widget.CheckBox) invoice.findViewById(R.id.cb_agree_rules)).setChecked(true);
        tap(invoice.findViewById(R.id.btn_confirm));
        idleUntil("the tracking code", () -> servers.wallet.records("tracking", WalletApplication.accountStore().getActiveKey()).contains("tracking_code"));
        invoice.finish();
    }

    /** Calls a route of the replacements (path under their address) as the app does, with the stored login token and a JSON body or none; the answer, which must be 200. */
    protected String call(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(servers.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", new SharedPreferencesHandler(null).loadTokenReal());
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Answers the PIN screen that the screen opened for a result with the PIN typed in. */
    /** The live Horizon replacement, as a client of the real SDK sees it. */
    protected Server horizon() {
        return new Server(servers.horizonLive.url());
    }

    /** Signs `op` from `from` into a transaction and has the live Horizon replacement accept it. */
    protected void submit(KeyPair from, Operation op) throws Exception {
        Transaction tx = new Transaction.Builder(horizon().accounts().account(from.getAccountId()), new Network(HorizonReplacement.LIVE))
                .addOperation(op).setBaseFee(100).setTimeout(300).build();
        tx.sign(from);
        if (!horizon().submitTransaction(tx).isSuccess()) throw new AssertionError("not accepted");
    }

    protected static void givePin(Activity screen, String pin) {
        String pinScreen = WalletManagerActivity.class.getName();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        idleUntil("the PIN screen", () -> {
            ShadowActivity.IntentForResult n = shadowOf(screen).getNextStartedActivityForResult();
            if (n != null && n.intent.getComponent() != null && pinScreen.equals(n.intent.getComponent().getClassName())) next[0] = n;
            return next[0] != null;
        });
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && pinScreen.equals(started.getComponent().getClassName())) break;
        }
        WalletManagerActivity check = open(WalletManagerActivity.class, next[0].intent);
        ((EditText) check.findViewById(R.id.wallet_manager_pin)).setText(pin);
        tap(check.findViewById(R.id.wallet_manager_confirm));
        idleUntil("the PIN check", check::isFinishing);
        shadowOf(screen).receiveResult(next[0].intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the view's centre as a finger does (down, then up, through its window's root), on the screen laid out at a
     * phone's size (robolectric.properties), after scrolling it into sight where its screen scrolls; fails where the view
     * is not shown, has no size or lies outside the window.
     */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(name + " lies outside the window", view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        View root = view.getRootView();
        long at = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(at, at + (action == MotionEvent.ACTION_UP ? 60 : 0), action, seen.exactCenterX(), seen.exactCenterY(), 0);
            root.dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a tab of the wallet home's bottom bar. On a first start the menu guide hides the bar: a touch on its prompt
     * (above the item it points at, away from the item itself, which would go on to the next step) dismisses it.
     */
    protected static void tapTab(Activity wallet, int item) {
        View bar = wallet.findViewById(R.id.bottom_navigation_bar);
        ViewGroup decor = (ViewGroup) wallet.getWindow().getDecorView();
        if (!bar.isShown()) {
            // The prompt takes its parent's size from the window's earlier layout, which Robolectric's one pass does not give
            // the first prompt, shown before it: it measures itself again.
            decor.getChildAt(decor.getChildCount() - 1).requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Rect target = new Rect();
            wallet.findViewById(R.id.wallet_target).getGlobalVisibleRect(target);
            float y = target.top - 48 * wallet.getResources().getDisplayMetrics().density;
            long at = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent touch = MotionEvent.obtain(at, at, action, target.exactCenterX(), y, 0);
                decor.dispatchTouchEvent(touch);
                touch.recycle();
            }
        }
        idleUntil("the bottom bar", bar::isShown);
        tap(wallet.findViewById(item));
    }

    /** Runs the main looper (animations, posted work, network answers) until the condition holds, at most 30 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen of the app (links to a store or browser are passed over) and answers its intent. */
    protected static Intent waitForStarted(Activity from, Class<? extends Activity> expected) {
        Intent[] found = new Intent[1];
        idleUntil(expected.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) found[0] = next;
            return found[0] != null;
        });
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Starts the screen as the system would for the intent: created, started, resumed and visible. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of the latest toast, plain or styled (a toast whose view is a TextView), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog shownDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** In the date dialog shown, the Persian wheels turned to the Jalali date year/month/day, and Select tapped. */
    protected static void pickPersianDate(int year, int month, int day) {
        int[] gregorian = PersianDateDialog.toGregorianDate(year, month, day);
        ((PersianDatePicker) shownDialog().findViewById(R.id.datePickerPersian)).setDisplayDate(gregorian[0], gregorian[1] - 1, gregorian[2]);
        tap(shownDialog().findViewById(R.id.btn_select));
    }

    /** The pre-invoice once shown, its contract accepted. */
    protected static Dialog agreeToTheInvoice() {
        idleUntil("the pre-invoice", () -> shownDialog() != null && shownDialog().findViewById(R.id.cb_accept_contract) != null);
        Dialog invoice = shownDialog();
        tap(invoice.findViewById(R.id.cb_accept_contract));
        return invoice;
    }

    /** The texts a person sees on the view tree, in order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
