/*
 * Exercises the push-message service and the analytics backup event against the test servers. Each
 * test starts with a signed-in account and a messaging service built by Robolectric. It then
 * checks what the service stores or logs, or what the wallet home shows or sends once opened.
 * Token tests follow a token from onNewToken into the app's memory and on to the wallet server.
 * Display tests file notifications on the server for the account, then wait for the home's dialog
 * to show them.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import io.calrerex.messenger.MyServices.MyFirebaseMessagingService;
import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.WalletActivity;
import io.calrerex.messenger.helpers.AnalyticsLogger;

/** Push messages (the messaging service the manifest declares) and the analytics helper's backup event. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushAndAnalyticsTest extends MoreTest {

    /**
     * One number serves as the sign-in phone and as the key for every server-side lookup below:
     * pushToken, notify, codeFor and records.
     */
    private static final String PHONE = "09120000271";
    private MyFirebaseMessagingService service;
    /**
     * The value signIn returns; notify takes it so that pushes are filed under this account.
     */
    private String account;

    @Before
    public void signedIn() {
        refuseQuietly("cdn.example");
        account = signIn(PHONE, "20");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void aNewTokenIsSavedAndTheWalletSendsItOnce() {
        // Called directly, as the messaging platform would call it, so the token is stored before
        // any screen exists.
        service.onNewToken("token-1");
        assertEquals("token-1", memory.loadFireBaseToken());
        open(WalletActivity.class, new Intent(app, WalletActivity.class));
        // The token reaches the server only after the home opens and works in the background, so
        // the test polls the wallet server rather than asserting at once.
        idleUntil("the token sent", () -> "token-1".equals(servers.wallet.pushToken(PHONE)));
        // The sent-token record now equals the current token, which marks this token as delivered.
        assertEquals("token-1", memory.loadFireBaseTokenSended());
    }

    /** The home showing the push filed for the account ("5 PMN arrived"), after which the later ones are filed. */
    private WalletActivity homeShowsThePush(String... later) {
        servers.wallet.notify(PHONE, account, "Payment", "5 PMN arrived");
        for (String body : later) servers.wallet.notify(PHONE, account, "Payment", body);
        WalletActivity home = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        idleUntil("the push", () -> shownDialog() != null && visibleTexts(shownDialog().getWindow().getDecorView()).contains("5 PMN arrived"));
        return home;
    }

    /** Two pushes page: the control that reads Next shows the second, the one that reads Back the first again. */
    @Test
    public void aPushFiledForTheAccountIsShownOnTheHome() {
        WalletActivity home = homeShowsThePush("2 PMN arrived");
        // The wrapper under backWrapper is held as forward and the one under nextWrapper as back.
        // The two assertions below pin which one reads Next and which one reads Back, so each tap
        // goes by the label shown.
        View forward = shownDialog().findViewById(R.id.backWrapper), back = shownDialog().findViewById(R.id.nextWrapper);
        assertEquals(List.of(home.getString(R.string.next_button_text)), visibleTexts(forward));
        tap(forward);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("2 PMN arrived"));
        assertEquals(List.of(home.getString(R.string.back)), visibleTexts(back));
        tap(back);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("5 PMN arrived"));
    }

    @Test
    public void anExpiredTokenIsRefreshedWithTheDevicesCode() throws Exception {
        // Registers the device straight over HTTP with only the mobile number, so the wallet
        // server holds an activation code for PHONE that codeFor can hand back.
        HttpURLConnection register = (HttpURLConnection) new URL(servers.url() + "api/wallet/v4.1.0/device/register").openConnection();
        register.setRequestMethod("POST");
        register.setRequestProperty("Content-Type", "application/json");
        register.setDoOutput(true);
        register.getOutputStream().write(("{\"mobile\":\"" + PHONE + "\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, register.getResponseCode());
        // A stored activation code plus an unusable token is the state in which opening the home
        // must get a new token.
        memory.saveActivationCodeReal(servers.wallet.codeFor(PHONE));   // as the code's verification keeps it
        memory.saveTokenReal("expired");
        homeShowsThePush();
        // "expired" has 7 characters; a 40-character token in its place shows that the home
        // fetched a fresh one while showing the push.
        assertEquals(40, memory.loadTokenReal().length());
    }

    @Test
    public void aMessageIsLoggedWithItsTitleAndBody() {
        // A data-only message whose title and body travel as data keys, not as a notification
        // payload.
        service.onMessageReceived(new RemoteMessage.Builder("wallet@fcm").addData("title", "Payment").addData("body", "5 PMN arrived").build());
        // Collects the message text of every line logged under the tag MyPush; the list's toString
        // becomes the failure message if the check fails.
        List<String> logged = ShadowLog.getLogsForTag("MyPush").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logged.toString(), logged.contains("title : Payment") && logged.contains("body : 5 PMN arrived"));
    }

    @Test
    public void theBackupEventAsksTheBackEndToStoreTheBackup() {
        // logBackup takes no arguments, so the request must be tied to PHONE from the signed-in
        // state set up before.
        AnalyticsLogger.logBackup();
        // Waits until the wallet server's "backups" records for PHONE include a request asking for
        // mode store.
        idleUntil("the backup request", () -> servers.wallet.records("backups", PHONE).contains("\"mode\":\"store\""));
    }
}
