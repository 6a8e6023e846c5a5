/*
 * Exercises the DApps tab end to end: the directory from the back end, a DApp web page answered
 * through its JavaScript interface, and QR-started WalletConnect sessions in which a WebSocket
 * client plays the DApp over a local relay. session() starts the relay and connects that client,
 * whose incoming messages queue in toDapp; it then scans an offer QR from the tab so DAppsActivity
 * opens. next() takes each message the wallet sends, and ask() sends a typed request. Requests
 * that need consent are answered with the shown dialog's allow or deny button, plus the PIN for
 * anything signed or paid. closeBridge tears the session down after each test.
 */
package io.calrerex.messenger.activities.dapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.KeyPair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.webbridge.WebViewKeyExchange;
import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.activities.exchange.SignedScreenTest;
import io.calrerex.messenger.activities.pki.PkiContractDetailActivity;
import io.calrerex.messenger.fragments.ShowDappsFragment;
import io.calrerex.messenger.helpers.curve.CurveKeys;
import io.calrerex.messenger.utils.AccountUtils;
import replacement.relay.Relay;
import walletconnect.WalletConnect;

/** The DApps tab: its directory from the back end, a DApp page, and a WalletConnect session over the bridge relay. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DAppsTest extends SignedScreenTest {

    /**
     * Made only by session(); stays null in tests that open no QR session, which closeBridge
     * checks.
     */
    private Relay relay;
    /**
     * Written on the WebSocket client's thread and drained on the test thread by next(), so a
     * thread-safe blocking queue is used.
     */
    private final BlockingQueue<String> toDapp = new LinkedBlockingQueue<>();
    private WebSocketClient dapp;

    @After
    public void closeBridge() throws Exception {
        // Closes the DApp client before the relay, each only if a session was opened.
        if (dapp != null) dapp.closeBlocking();
        if (relay != null) relay.stop(1000);
        // Clears WalletConnect's static instance by reflection so the next test does not find the
        // previous session's object. The name "instance" must match the private field, or
        // getDeclaredField throws.
        Field f = WalletConnect.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private WalletActivity dappsTab() {
        refuseQuietly("dapps.example");
        WalletActivity wallet = home();
        tapTab(wallet, R.id.nav_dapps);
        // Waits until the content container holds ShowDappsFragment, because the tab switch
        // commits its fragment on a later main-looper pass.
        idleUntil("the DApps tab", () -> wallet.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof ShowDappsFragment);
        return wallet;
    }

    /** Scans `qr` from the tab's QR button. */
    private static void scan(Activity wallet, String qr) {
        // The QR button starts the barcode CaptureActivity for a result. The test answers that
        // request itself with RESULT_OK and the text under SCAN_RESULT.
        tap(wallet.findViewById(R.id.btnDappsQrCode));
        ShadowActivity.IntentForResult camera = startedFor(wallet, "com.journeyapps.barcodescanner.CaptureActivity");
        shadowOf(wallet).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    }

    /** Opens the session a DApp offers by its connection QR; answers the wallet's hello. */
    private DAppsActivity session() throws Exception {
        // A fresh relay for each session; bridge("s1") gives the URL that both the DApp client and
        // the offer use.
        relay = new Relay(0).open();
        String bridge = relay.bridge("s1");
        dapp = new WebSocketClient(new URI(bridge)) {
            @Override public void onOpen(ServerHandshake h) { }
            @Override public void onMessage(String m) { toDapp.add(m); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // connectBlocking returns once the handshake is done, so the DApp side is connected before
        // the wallet scans the offer.
        dapp.connectBlocking();
        // The offer names the project p-1, the relay's bridge URL and the DApp's page metadata.
        // The QR is "wc-1//" followed by this JSON in Base64 with no line breaks.
        String offer = "{\"project_id\":\"p-1\",\"bridge\":\"" + bridge + "\",\"meta\":{\"url\":\"https://shop.dapps.example\",\"title\":\"Shop\"}}";
        WalletActivity wallet = dappsTab();
        scan(wallet, "wc-1//" + Base64.encodeToString(offer.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        DAppsActivity screen = open(DAppsActivity.class, waitForStarted(wallet, DAppsActivity.class));
        return screen;
    }

    private JsonObject next() throws InterruptedException {
        // A one-element array lets the polling lambda hand out the message it took. idleUntil
        // keeps running the main looper until one has arrived.
        String[] m = new String[1];
        idleUntil("a message to the DApp", () -> (m[0] = toDapp.poll()) != null);
        return JsonParser.parseString(m[0]).getAsJsonObject();
    }

    private void ask(String type, String data) {
        // Every request carries project p-1 on the public network. data is spliced in as raw JSON,
        // so callers must pass valid JSON text.
        dapp.send("{\"type\":\"" + type + "\",\"client\":{\"project_id\":\"p-1\",\"network\":\"public\"},\"data\":" + data + "}");
    }

    /** The reply's data (a JSON text inside the answer). */
    private static JsonObject data(JsonObject reply) {
        // Replies nest: reply.data.data is a string holding JSON, so it is parsed a second time
        // here.
        return JsonParser.parseString(reply.getAsJsonObject("data").get("data").getAsString()).getAsJsonObject();
    }

    private static String status(JsonObject reply) {
        return reply.getAsJsonObject("data").get("status").getAsString();
    }

    private static Dialog click(int button) {
        // A request arrives over the relay and its dialog appears later, so this waits for a
        // showing dialog that contains the button. The dialog is returned so a caller can still
        // read its views after the tap.
        idleUntil("the request dialog", () -> shownDialog() != null && shownDialog().isShowing() && shownDialog().findViewById(button) != null);
        Dialog d = shownDialog();
        tap(d.findViewById(button));
        return d;
    }

    @Test
    public void theDirectoryOpensADappPageThatAsksTheWallet() throws Exception {
        // A page ping needs no QR session: the answer returns through the page's JavaScript bridge
        // with status success.
        wallet("100", null);
        assertEquals("success", status(pagePing(dappsTab())));
    }

    @Test
    public void aDappPageIsAnsweredAfterAQrSessionHasEnded() throws Exception {
        wallet("100", null);
        DAppsActivity screen = session();
        next();
        // Stopping the relay ends the session, which the screen shows as dapps_disconnected. After
        // that screen finishes, a directory page must still get a successful ping.
        relay.stop(1000);
        idleUntil("the session's end", () -> screen.getString(R.string.dapps_disconnected).equals(
                ((android.widget.TextView) screen.findViewById(R.id.tv_wc_status)).getText().toString()));
        screen.finish();
        assertEquals("success", status(pagePing(dappsTab())));
    }

    /** Opens the directory's shop page, which pings the wallet; the page's answer. */
    private JsonObject pagePing(WalletActivity wallet) throws Exception {
        RecyclerView list = wallet.findViewById(R.id.dappsList);
        // Taps the row at adapter position 1, where the shop entry is expected.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // fail the tap.
        idleUntil("the directory", () -> visibleTexts(list).contains("Sample shop"));
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        DAppsActivity screen = open(DAppsActivity.class, waitForStarted(wallet, DAppsActivity.class));
        WebView page = screen.findViewById(R.id.dapps_wevbview);
        assertEquals("https://dapps.example/shop", shadowOf(page).getLastLoadedUrl());

        // Calls the interface registered as AndroidFunction by reflection, as the page's script
        // would. request takes the JSON text, and getResponse is polled until it returns non-empty
        // text.
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        bridge.getClass().getMethod("request", String.class).invoke(bridge, "{\"type\":\"ping\",\"client\":{\"project_id\":\"p-1\"},\"data\":{}}");
        Method response = bridge.getClass().getMethod("getResponse");
        String[] reply = new String[1];
        idleUntil("the page's answer", () -> !(reply[0] = (String) invokeQuietly(response, bridge)).isEmpty());
        return JsonParser.parseString(reply[0]).getAsJsonObject();
    }

    /**
     * Turns reflective failures into AssertionError, because the polling lambda cannot throw
     * checked exceptions.
     */
    private static Object invokeQuietly(Method m, Object on) {
        try {
            return m.invoke(on);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aQrSessionAnswersAndSignsDataBehindThePin() throws Exception {
        String me = wallet("100", null);
        DAppsActivity screen = session();
        // The wallet's first message is its hello, whose data.public is the signed-in account id.
        JsonObject hello = next();
        assertEquals(me, hello.getAsJsonObject("data").get("public").getAsString());

        ask("ping", "{}");
        // A ping is answered with a reply whose data.type repeats the request's type.
        assertEquals("ping", next().getAsJsonObject("data").get("type").getAsString());

        // sign-data needs the allow button and the PIN. The returned signature must verify under
        // the account's public key over the exact UTF-8 bytes of the text.
        ask("sign-data", "{\"data\":\"pay 5 to the shop\"}");
        click(R.id.btn_dialog_allow);
        givePin(screen, "5555");
        JsonObject signed = data(next());
        assertTrue(KeyPair.fromAccountId(me).verify("pay 5 to the shop".getBytes(StandardCharsets.UTF_8),
                Base64.decode(signed.get("signature").getAsString(), Base64.DEFAULT)));
        // Base64 data is signed as the bytes that it encodes ("pay 5").
        ask("sign-data", "{\"data\":\"{\\\"data_type\\\":\\\"base64\\\",\\\"data\\\":\\\"cGF5IDU=\\\"}\"}");
        click(R.id.btn_dialog_allow);
        givePin(screen, "5555");
        assertTrue(KeyPair.fromAccountId(me).verify("pay 5".getBytes(StandardCharsets.UTF_8),
                Base64.decode(data(next()).get("signature").getAsString(), Base64.DEFAULT)));

        ask("fetch-identity", "{}");
        // Denying an identity request sends status fail, with no PIN asked.
        click(R.id.btn_dialog_deny);
        assertEquals("fail", status(next()));

        // buy-token is answered without a dialog, with a link whose path contains /pay/.
        ask("buy-token", "{\"amount\":10,\"asset_code\":\"PMN\"}");
        JsonObject bought = next();
        assertEquals("buy-token", bought.getAsJsonObject("data").get("type").getAsString());
        assertTrue(data(bought).get("link").getAsString().contains("/pay/"));

        ask("pki-sign-cms", "{}");   // a request without a hash still opens the signing screen
        startedFor(screen, PkiContractDetailActivity.class.getName());
        // With a hash, the test simulates the PKI signing screen's result as RESULT_OK with a
        // "cms" extra. The wallet forwards that value as the signature.
        ask("pki-sign-cms", "{\"hash\":\"ab12\"}");
        ShadowActivity.IntentForResult pki = startedFor(screen, PkiContractDetailActivity.class.getName());
        shadowOf(screen).receiveResult(pki.intent, Activity.RESULT_OK, new Intent().putExtra("cms", "MIIcms"));
        assertEquals("MIIcms", data(next()).get("signature").getAsString());
    }

    @Test
    public void aCurveDecryptRequestAnswersThePlainTextBehindThePin() throws Exception {
        String me = wallet("100", null);
        // The home makes the account's curve keys in the curve key page when it opens; a home left before
        // the page answers (here, for the DApps tab) keeps none, so the user stays on it until then.
        home();
        idleUntil("the curve keys", () -> WebViewKeyExchange.getInstance(app).hasSavedKeys(me));
        // Once the keys are saved, the home can be left for the DApps tab and the QR session.
        DAppsActivity screen = session();
        next();
        // The note is sealed with curve keys built from this account's own secret seed, so the
        // wallet holds the keys that match it.
        String sealed = new CurveKeys(AccountUtils.Companion.getSecretSeed(app)).seal("the shop's note");

        ask("curve-decrypt", "{\"cipher_text\":\"" + sealed + "\"}");
        click(R.id.btn_dialog_allow);
        givePin(screen, "5555");
        JsonObject answer = data(next());
        // The answer carries the opened text together with the account id under public.
        assertEquals("the shop's note", answer.get("plain_text").getAsString());
        assertEquals(me, answer.get("public").getAsString());
    }

    @Test
    public void aQrSessionPaysAndSignsTransactionsBehindThePin() throws Exception {
        String me = wallet("100", null);
        KeyPair shop = other("10");
        // IRT is a code:issuer string; the change-trust request below sends its issuer part,
        // IRT.split(":")[1].
        servers.horizonLive.issue(shop.getAccountId(), IRT, "0");
        DAppsActivity screen = session();
        next();

        // PMN with an empty issuer is paid as the native asset. The shop's native balance goes
        // from 10 to 12.5 by the 2.5 sent, and the reply names the public network.
        ask("payment", "{\"destination\":\"" + shop.getAccountId() + "\",\"asset_code\":\"PMN\",\"asset_issuer\":\"\",\"amount\":2.5,\"memo\":\"order 7\"}");
        click(R.id.btn_dialog_trx_allow);
        givePin(screen, "5555");
        JsonObject paid = next();
        assertEquals("success", status(paid));
        assertEquals("public", data(paid).get("network").getAsString());
        assertEquals("12.5000000", balance(shop.getAccountId(), "native"));

        // 500 is more than the 100 held, so the payment is refused. The allow button comes back
        // enabled with a toast, deny then sends fail, and the shop's balance stays at 12.5.
        ask("payment", "{\"destination\":\"" + shop.getAccountId() + "\",\"asset_code\":\"PMN\",\"asset_issuer\":\"\",\"amount\":500,\"memo\":\"\"}");
        click(R.id.btn_dialog_trx_allow);
        givePin(screen, "5555");
        idleUntil("the refusal", () -> shownDialog().findViewById(R.id.btn_dialog_trx_allow).isEnabled()
                && ShadowToast.getLatestToast() != null);
        click(R.id.btn_dialog_trx_deny);
        assertEquals("fail", status(next()));
        assertEquals("12.5000000", balance(shop.getAccountId(), "native"));

        // Adding trust to IRT with a 1000 limit gives the account an IRT balance line of 0.
        ask("change-trust", "{\"type\":\"Add\",\"asset_code\":\"IRT\",\"asset_issuer\":\"" + IRT.split(":")[1] + "\",\"limit\":1000}");
        click(R.id.btn_dialog_trx_allow);
        givePin(screen, "5555");
        assertEquals("success", status(next()));
        assertEquals("0.0000000", balance(me, IRT));

        // sign-xdr only signs. The returned envelope carries one signature and the shop's balance
        // is unchanged, so nothing was submitted.
        ask("sign-xdr", "{\"xdr\":\"" + xdrPaying(me, shop.getAccountId()) + "\"}");
        click(R.id.btn_dialog_trx_allow);
        givePin(screen, "5555");
        String xdr = data(next()).get("xdr").getAsString();
        assertEquals(1, org.stellar.sdk.Transaction.fromEnvelopeXdr(xdr, new org.stellar.sdk.Network(replacement.horizon.HorizonReplacement.LIVE)).getSignatures().size());
        assertEquals("12.5000000", balance(shop.getAccountId(), "native"));

        relay.stop(1000);
        idleUntil("the session's end", () -> screen.getString(R.string.dapps_disconnected).equals(
                ((android.widget.TextView) screen.findViewById(R.id.tv_wc_status)).getText().toString()));
    }

    private String xdrPaying(String from, String to) throws Exception {
        // Builds an unsigned payment of 1 PMN from the account's current ledger state, under the
        // live network passphrase, with a base fee of 100 and a timeout of 300 seconds.
        return new org.stellar.sdk.Transaction.Builder(horizon().accounts().account(from), new org.stellar.sdk.Network(replacement.horizon.HorizonReplacement.LIVE))
                .addOperation(new org.stellar.sdk.PaymentOperation.Builder(to, new org.stellar.sdk.AssetTypeNative(), "1").build())
                .setBaseFee(100).setTimeout(300).build().toEnvelopeXdrBase64();
    }

    @Test
    public void aSabteManQrRegistersAndSignsThePdf() throws Exception {
        String me = wallet("100", null);
        WalletActivity wallet = dappsTab();
        // The sabteman_register QR is this JSON in hex. Before any certificate is requested,
        // scanning it only raises a toast.
        String register = encoding.HexEncoder.encode(("{\"type\":\"sabteman_register\",\"user_id\":\"u-1\",\"pdf_id\":\"pdf-9\","
                + "\"url\":\"https://sabteman.example/doc\"}").getBytes(StandardCharsets.UTF_8));
        // Resets the toasts so that only a toast raised by this scan ends the wait.
        ShadowToast.reset();
        scan(wallet, register);
        idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);

        // After requestCertificate, the same QR opens an allow dialog. The second line of its
        // request text is the document hash, which must be 64 characters long.
        requestCertificate("989120000007");
        ShadowToast.reset();
        scan(wallet, register);
        Dialog sign = click(R.id.btn_dialog_allow);
        String hash = ((android.widget.TextView) sign.findViewById(R.id.tv_dialog_request_data)).getText().toString().split("\n")[1];
        givePin(wallet, "5555");
        // After the PIN, the signing ends with the pdf_signed toast.
        idleUntil("the signed answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(wallet.getString(R.string.pdf_signed), ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(64, hash.length());
    }
}
