/*
 * Runs the splash path and checks where it leads; launch opens the launcher and then the splash
 * screen the launcher starts. The release published on servers.wallet decides whether an update
 * dialog appears and whether its btnSkip button reads skip or exit. updateDialogSkip waits for
 * that dialog and returns the button. Other tests follow a second start through to the PIN and the
 * wallet home. Another checks a payment link that the splash keeps in the deep link manager or
 * clears.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.webbridge.WebViewKeyExchange;
import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.models.DeepLink;
import io.calrerex.messenger.models.DeepLinkManagerCalrerex;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import mnemonic.MnemonicGenerator;

/** The splash: the version check against the back end's published release, and the payment link it keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashVersionCheckTest extends ScreenTest {

    /**
     * The destination put into the payment link and expected back from the kept deep link.
     */
    private static final String DESTINATION = "GCEZWKCA5VLDNRLN3RPRJMRZOX3Z6G5CHCGSNFHEYVXM3XOJMDS674JZ";

    /** The push token is kept from an earlier start: a first start asks Google's installation service, which no replacement serves. */
    @Before
    public void savedPushToken() {
        new SharedPreferencesHandler(null).saveFireBaseToken("push-token");
    }

    /** The launcher, then the splash screen it starts. */
    private static SplashScreenActivity launch() {
        SplashActivity launcher = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Robolectric only records started intents, so the splash is opened from the one the
        // launcher started.
        return open(SplashScreenActivity.class, waitForStarted(launcher, SplashScreenActivity.class));
    }

    private static Button updateDialogSkip() {
        idleUntil("the update dialog", () -> shownDialog() != null && shownDialog().isShowing());
        Dialog dialog = shownDialog();
        assertEquals(dialog.getContext().getString(R.string.new_version_is_available),
                ((android.widget.TextView) dialog.findViewById(R.id.update_dialog_title)).getText().toString());
        // The same button serves both cases; its label tells an optional update from a forced one.
        return dialog.findViewById(R.id.btnSkip);
    }

    @Test
    public void anUpToDateAppGoesOnToTheIntro() {
        SplashScreenActivity splash = launch();
        waitForStarted(splash, WelcomeActivity.class);
        assertTrue(splash.isFinishing());
        // With no release set in the test, the splash passes straight to the intro with no dialog.
        assertNull(shownDialog());
    }

    @Test
    public void anOptionalUpdateCanBeSkippedAndAForcedOneOnlyExits() {
        // The first pair: the dialog offers skip, and skipping goes on to the intro.
        servers.wallet.release("2.1.0", "1.0.0");
        SplashScreenActivity splash = launch();
        Button skip = updateDialogSkip();
        assertEquals(splash.getString(R.string.skip), skip.getText().toString());
        tap(skip);
        waitForStarted(splash, WelcomeActivity.class);

        // The second pair makes the update forced: the same button reads exit and closes the
        // splash.
        servers.wallet.release("3.0.0", "2.5.0");
        SplashScreenActivity forced = launch();
        Button exit = updateDialogSkip();
        assertEquals(forced.getString(R.string.exit), exit.getText().toString());
        tap(exit);
        idleUntil("the splash to close", forced::isFinishing);
        // Nothing is started after exit, so the app does not go on to the intro.
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void aSecondStartAsksThePinAndOpensTheWallet() {
        // The first start: the phone signed up and verified, the intro seen, the wallet home opened, which made the curve keys.
        String id = signedIn("989120000007", MnemonicGenerator.generate(), "5555");
        SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
        memory.saveActivationCodeReal("123456");
        memory.setIntroduction(true);
        servers.horizonLive.createAccount(id, "10");
        refuseQuietly("cdn.example");
        open(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).finish();
        // Waits for the first start's home to save the keys for this account before the second
        // start begins.
        idleUntil("the curve keys", () -> WebViewKeyExchange.getInstance(RuntimeEnvironment.getApplication()).hasSavedKeys(id));

        // The second start: a new process, no PIN in the session.
        WalletApplication.getUserSession().setPin(null);
        // With the session PIN cleared and a check pending, the home reached below has to be given
        // the PIN.
        WalletApplication.Companion.setPinCheckPending(true);
        SplashScreenActivity splash = launch();
        // Each screen's started intent is opened in turn: splash, intro, phone registration, then
        // the wallet home.
        WelcomeActivity welcome = open(WelcomeActivity.class, waitForStarted(splash, WelcomeActivity.class));
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, waitForStarted(welcome, RegisterPhoneActivity.class));
        WalletActivity home = open(WalletActivity.class, waitForStarted(phone, WalletActivity.class));
        givePin(home, "5555");
        idleUntil("the account", () -> WalletApplication.getUserSession().getMinimumBalance() != null);
        // Five more seconds of main-looper time show that the home stays open, not only right
        // after the PIN.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(home.isFinishing());
    }

    /** A payment link as QrCodeGeneratorActivity shares it: base64 of {"type":"payment","value":{...}} as the last path segment. */
    private static Intent paymentLink(String amount) throws Exception {
        // The memo goes in as the base64 of order 7 and is expected back still encoded, as
        // b3JkZXIgNw==.
        JSONObject value = new JSONObject().put("destination", DESTINATION).put("amount", amount).put("code", "PMN")
                .put("memo-value", Base64.getEncoder().encodeToString("order 7".getBytes(StandardCharsets.UTF_8)))
                .put("issuer", "GBX4YDVMQ3MJVOE6JMFGGW3ZKYN6SFPWQ2MNHDCZNTJYFW7OXEXNJJYQ");
        String json = new JSONObject().put("type", "payment").put("value", value).toString();
        // The whole JSON, base64-encoded, is the link's only path segment.
        Uri link = Uri.parse("https://deeplink.payments.example/"
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link opens the splash screen, as the manifest's filter routes it.
        assertEquals(SplashScreenActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Made explicit so the test opens the splash directly, after checking that the manifest
        // would route the link there.
        return view.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    @Test
    public void aPaymentLinkIsKeptAndOneWithoutAmountClearsIt() throws Exception {
        SplashScreenActivity splash = open(SplashScreenActivity.class, paymentLink("12.5"));
        // The deep link manager is a singleton, so the link kept here can still be read after the
        // splash moves on.
        idleUntil("the kept link", () -> DeepLinkManagerCalrerex.getInstance().haveNewDeepLink());
        DeepLink kept = DeepLinkManagerCalrerex.getInstance().getDeeplink().getDeepLink();
        assertEquals("payment", kept.getType());
        assertEquals(DESTINATION, kept.getDestination());
        assertEquals("12.5", kept.getAmount());
        assertEquals("PMN", kept.getCode());
        assertEquals("b3JkZXIgNw==", kept.getMemo());
        waitForStarted(splash, WelcomeActivity.class);

        // An empty amount: after this start no new deep link is pending, so the earlier one is
        // gone.
        SplashScreenActivity noAmount = open(SplashScreenActivity.class, paymentLink(""));
        waitForStarted(noAmount, WelcomeActivity.class);
        assertFalse(DeepLinkManagerCalrerex.getInstance().haveNewDeepLink());
    }

    @Test
    public void theUpdateDialogShowsOnlyItsTitleAndTwoButtons() {
        servers.wallet.release("2.1.0", "1.0.0");
        launch();
        Button skip = updateDialogSkip();
        // The launcher's and the splash's update dialogs share one layout, now under one set of names.
        Button update = shownDialog().findViewById(R.id.btnUpdate);
        // The dialog's visible texts must be exactly these three, in this order: title, update,
        // skip.
        assertEquals(java.util.List.of(skip.getContext().getString(R.string.new_version_is_available), skip.getContext().getString(R.string.update_app), skip.getText().toString()),
                visibleTexts(shownDialog().getWindow().getDecorView()));
        tap(update);
        // Tapping update dismisses the dialog.
        assertTrue(!shownDialog().isShowing());
    }
}
