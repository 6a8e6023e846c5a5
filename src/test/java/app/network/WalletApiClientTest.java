package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData;
import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineData;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import replacement.Replacements;

/**
 * WalletApiClient against the wallet back end replacement, reached through the app's server override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletApiClientTest {

    /**
     * The same phone number is used for registration, code lookup and notifications, so the
     * replacement keys all of them to one user.
     */
    private static final String PHONE = "09120000001";

    private Replacements servers;
    private Context context;
    private ProxySelector systemSelector;
    /**
     * Synchronized because the proxy selector runs on the client's network threads while the test
     * thread reads the list in tearDown.
     */
    private final List<String> foreignHosts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws IOException {
        servers = new Replacements(0);
        servers.start();
        // The override must be written before the first call to client(), so that every request
        // goes to the replacement.
        new SharedPreferencesHandler(null).setServerOverride(servers.url());
        context = RuntimeEnvironment.getApplication();
        // Every connection the app opens must go to the loopback replacement; any other host is noted and refused.
        systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"127.0.0.1".equals(uri.getHost())) {
                    foreignHosts.add(uri.getHost());
                    // Throwing makes the connection fail at once, and the recorded host is
                    // reported by tearDown even if the client swallows the exception.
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
    public void tearDown() {
        // The default selector is restored and the server stopped before the assertion, so a
        // failure here still leaves the JVM's proxy setting and the port in their original state
        // for later tests.
        ProxySelector.setDefault(systemSelector);
        servers.stop();
        assertEquals(Collections.emptyList(), foreignHosts);
    }

    private static void await(AtomicReference<?> result) throws InterruptedException {
        // Polls for at most 750 × 20 ms, about 15 seconds. Idling the main looper on each pass
        // runs any callback that the client's network thread has posted by then.
        for (int i = 0; i < 750 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A callback that never fires therefore fails with this message rather than hanging the
        // test.
        assertNotNull("no answer from the client", result.get());
    }

    private WalletApiClient client() {
        return WalletApiClient.getInstance(context);
    }

    /** registerDevice, the code from the replacement, verifyDevice; the token is saved as VerifyDeviceActivity's LoginCallback does. */
    private String login() throws InterruptedException {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // Waits for this call to finish before verifyDevice runs, because the replacement only has
        // a code for PHONE after registration.
        client().registerDevice(PHONE, false, (status, error, isSent) -> sent.set(isSent));
        await(sent);
        AtomicReference<String> token = new AtomicReference<>();
        client().verifyDevice("notNeeded", servers.wallet.codeFor(PHONE), "",
                (t, ok, error, invitationCode, newUser, refresh, statusCode) -> token.set(ok ? t : "failed: " + error));
        await(token);
        // Mirrors what the app does after a successful login; getInstance hands out the same
        // client, which then reads this saved token on later calls.
        new SharedPreferencesHandler(context).saveTokenReal(token.get());
        return token.get();
    }

    private Object[] notifications(int page) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // Packs the four callback values into one array indexed ok, data, error and hasNextPage;
        // the tests read them by these positions.
        client().getDeviceNotifications(page, (ok, data, error, hasNextPage) -> result.set(new Object[] {ok, data, error, hasNextPage}), "all");
        await(result);
        return result.get();
    }

    @Test
    public void answersComeThroughTheEnvelopeAndRefusalsGiveTheServersMessage() throws InterruptedException {
        AtomicReference<Object[]> registered = new AtomicReference<>();
        client().registerDevice(PHONE, false, (status, error, isSent) -> registered.set(new Object[] {status, error, isSent}));
        await(registered);
        // Index 0 is the call's status and index 2 says whether a code was sent.
        assertEquals(true, registered.get()[0]);
        assertEquals(true, registered.get()[2]);

        AtomicReference<Object[]> verified = new AtomicReference<>();
        client().verifyDevice("notNeeded", "not-the-code", "",
                (token, ok, error, invitationCode, newUser, refresh, statusCode) -> verified.set(new Object[] {ok, error, statusCode, token}));
        await(verified);
        assertEquals(false, verified.get()[0]);
        // The refusal text is the server's own message, passed through unchanged, and 401 is its
        // HTTP status.
        assertEquals("The code is not valid", verified.get()[1]);
        assertEquals(401, verified.get()[2]);
    }

    @Test
    public void theTokenFromVerificationIsSentOnLaterCalls() throws InterruptedException {
        String token = login();
        // The token the replacement issues is 40 characters long, so an error string from login
        // would fail here.
        assertEquals(40, token.length());
        servers.wallet.notify(PHONE, null, "Welcome", "Your wallet is ready");

        Object[] page = notifications(1);
        assertEquals(true, page[0]);
        List<?> items = (List<?>) page[1];
        assertEquals(1, items.size());
        assertEquals("Welcome", ((GetTimeLineData) items.get(0)).getTitle());

        // Replacing the saved token with a value the server does not know shows that the client
        // reads the token from preferences on each call.
        new SharedPreferencesHandler(context).saveTokenReal("stale");
        Object[] refused = notifications(1);
        assertEquals(false, refused[0]);
        assertEquals("Unauthorized", refused[2]);
    }

    @Test
    public void notificationsArePagedTenAtATime() throws InterruptedException {
        // Takes a token straight from the replacement and skips the SMS login, since this test is
        // only about paging.
        new SharedPreferencesHandler(context).saveTokenReal(servers.wallet.register(PHONE));
        for (int i = 1; i <= 12; i++) servers.wallet.notify(PHONE, null, "Note " + i, "text " + i);

        Object[] first = notifications(1);
        assertEquals(true, first[0]);
        // Pages hold ten items newest first: of 12 notes, page 1 holds Note 12 down to Note 3 and
        // says that a next page exists.
        assertEquals(10, ((List<?>) first[1]).size());
        assertEquals("Note 12", ((GetTimeLineData) ((List<?>) first[1]).get(0)).getTitle());
        assertEquals(true, first[3]);

        Object[] second = notifications(2);
        assertEquals(2, ((List<?>) second[1]).size());
        // Page 2 holds the remaining two, Note 2 then Note 1, and says that there is no further
        // page.
        assertEquals("Note 1", ((GetTimeLineData) ((List<?>) second[1]).get(1)).getTitle());
        assertEquals(false, second[3]);
    }

    @Test
    public void refundInformationIsWrittenAndReadBack() throws Exception {
        String account = org.stellar.sdk.KeyPair.random().getAccountId();
        // The account is added to the app's account store before the edit, since the body's public
        // field names it.
        WalletApplication.accountStore().addAccountId(account, account);
        new SharedPreferencesHandler(context).saveTokenReal(servers.wallet.register(PHONE));

        JSONObject body = new JSONObject().put("national_id", "0012345678").put("birthdate", "13700503")
                .put("iban", "IR120000000000000000000001").put("public", account).put("card_number", "6037990000000001");
        AtomicReference<Object[]> edited = new AtomicReference<>();
        client().editRefundInformation(body, (ok, data, error) -> edited.set(new Object[] {ok, data, error}));
        await(edited);
        assertEquals(true, edited.get()[0]);
        // Reads the replacement's stored record directly, so the write is confirmed on the server
        // side before it is read back through the client.
        assertTrue(servers.wallet.record("refund-info", account).contains("IR120000000000000000000001"));

        AtomicReference<Object[]> read = new AtomicReference<>();
        client().getRefundInformation((data, ok, error) -> read.set(new Object[] {data, ok, error}));
        await(read);
        assertEquals(true, read.get()[1]);
        // The read returns the federation data model, and each field must come back exactly as it
        // was written.
        GetFederationData data = (GetFederationData) read.get()[0];
        assertEquals("IR120000000000000000000001", data.getIban());
        assertEquals("0012345678", data.getNationalId());
        assertEquals("13700503", data.getBirthdate());
        assertEquals("6037990000000001", data.getCardNumber());
    }

    @Test
    public void theServerSettingSendsRequestsToTheReplacementNamingTheCodesHost() throws InterruptedException {
        // The override is read back with a null context, as it was written in setUp, which shows
        // that this setting does not depend on the test's context.
        assertEquals(servers.url(), new SharedPreferencesHandler(null).getServerOverride());
        AtomicReference<Boolean> sent = new AtomicReference<>();
        client().registerDevice(PHONE, false, (status, error, isSent) -> sent.set(isSent));
        await(sent);
        assertTrue(sent.get());
        assertTrue(servers.wallet.codeFor(PHONE).matches("\\d{6}"));
        // Although the request reached the replacement on loopback, the replacement records
        // api.example as the host it was originally addressed to.
        assertEquals("api.example", servers.wallet.lastOriginalHost());
    }
}
