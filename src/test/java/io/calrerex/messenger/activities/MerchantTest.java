/*
 * Tests merchant registration and the paths that use it, on an account funded by
 * FundedAccountTest. The form helper waits for the server's lists before filling and submitting
 * the form behind the PIN. The activated helper sets the account up on the fake ledger, which both
 * the merchant home and the SKYC payment screen rely on. Results are read from the fake wallet
 * server's records and the ledger's account and transaction JSON.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Server;
import org.stellar.sdk.SetOptionsOperation;
import org.stellar.sdk.Transaction;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;

import app.ui.AccountKeys;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.kyc.MerchantInfoActivity;
import io.calrerex.messenger.helpers.AssetRegistry;
import io.calrerex.messenger.models.BodyAuthRequest;
import replacement.Replacements;
import replacement.horizon.HorizonReplacement;
import segments.SegmentItem;

/** Registering as a merchant (the form, the PIN, the platform signer on the ledger), the home's merchant rules, paying a SKYC merchant. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MerchantTest extends FundedAccountTest {

    /**
     * Three countries and an enabled button mean the server's lists have filled the form.
     */
    private MerchantInfoActivity form() {
        MerchantInfoActivity screen = open(MerchantInfoActivity.class, MerchantInfoActivity.Companion.createIntent(app));
        Spinner country = screen.findViewById(R.id.spn_business_country);
        idleUntil("the lists", () -> country.getAdapter() != null && country.getAdapter().getCount() == 3 && screen.findViewById(R.id.btnKyc).isEnabled());
        return screen;
    }

    @Test
    public void registersAfterTheSignerTransaction() throws Exception {
        MerchantInfoActivity screen = form();
        ((Spinner) screen.findViewById(R.id.spn_business_country)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spn_business_type)).setSelection(1);
        type(screen, R.id.etv_business_name_persian, "فروشگاه");
        type(screen, R.id.etv_business_name_english, "Sample shop");
        type(screen, R.id.etv_telephone, "02188880000");
        type(screen, R.id.etv_postal_code, "1234567890");
        tap(screen.findViewById(R.id.etv_certificate_issue_date));   // one tap opens the date picker
        pickPersianDate(1400, 1, 1);
        // The picker writes the date without zero padding.
        assertEquals("1400/1/1", ((EditText) screen.findViewById(R.id.etv_certificate_issue_date)).getText().toString());
        idleUntil("the choices", () -> ((Spinner) screen.findViewById(R.id.spn_business_type)).getSelectedItemPosition() == 1);
        // Lets any remaining posted main-thread work run before submitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(screen.findViewById(R.id.btnKyc));
        // Submission asks for the PIN, which signs the ledger transaction.
        enterPin(screen);
        idleUntil("the saved information", screen::isFinishing);
        String merchant = servers.wallet.record("merchant", account);
        assertTrue(merchant, merchant.contains("Sample shop") && merchant.contains("ARM"));
        try (InputStream in = new URL(servers.horizonLive.url() + "accounts/" + account).openStream()) {
            String ledger = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The account's ledger record must list this key, showing the PIN-signed transaction
            // reached the ledger and not only the back-end record.
            assertTrue(ledger, ledger.contains("GB6TYUDFDBBDFDYXRVPSYRYW3GQQAHONXM6NZJWM6RBKX4NUXKV23FSI"));
        }
    }

    @Test
    public void anEmptyFormIsRefused() {
        MerchantInfoActivity screen = form();
        tap(screen.findViewById(R.id.btnKyc));
        String refused = app.getString(R.string.plz_fill_info);
        // The toast uses a custom view, so its text is read from that TextView.
        idleUntil("the message", () -> ShadowToast.getLatestToast() != null && refused.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // Nothing reaches the server when the form is refused.
        assertNull(servers.wallet.record("merchant", account));
    }

    /**
     * Asset code and issuer joined by a colon, the form the issue helper takes.
     */
    private static final String SKYC = "SKYC:GDN3M657SGUSLOUCWHQGS4XNN2HBXCO6SSRUDXHDHSW6ODIDEHDSNOGB";

    /** SKYC held, the foundation as inflation destination and the home domain: the account as the agreement leaves it. */
    private void activated() throws Exception {
        servers.horizonLive.issue(account, SKYC, "5");
        Server horizon = new Server(servers.horizonLive.url());
        Transaction tx = new Transaction.Builder(horizon.accounts().account(account), new Network(HorizonReplacement.LIVE))
                .addOperation(new SetOptionsOperation.Builder().setInflationDestination(Replacements.FOUNDATION).setHomeDomain("www.wallet.example").build())
                .setBaseFee(100).setTimeout(300).build();
        // Signed with the stored account's decrypted seed, since the transaction changes that
        // account's options.
        tx.sign(KeyPair.fromSecretSeed(AccountKeys.Companion.getDecryptedSeed(app)));
        assertTrue(horizon.submitTransaction(tx).isSuccess());
    }

    /** A merchant's wallet home, once the back end's rules dialog shows (its accept button hidden). */
    private WalletActivity merchantHome() throws Exception {
        activated();
        // Marks the account as a merchant in the app's store before the home loads.
        Hawk.put("MERCHANT_" + account, true);
        WalletActivity home = home();
        idleUntil("the rules", () -> shownDialog() != null && shownDialog().findViewById(R.id.acceptRulesBtn) != null);
        assertEquals("Merchant", ((TextView) shownDialog().findViewById(R.id.merchantSignaturetitle)).getText().toString());
        // The rules are shown to read, not to accept again.
        assertFalse(shownDialog().findViewById(R.id.acceptRulesBtn).isShown());
        return home;
    }

    @Test
    public void aMerchantsHomeShowsTheRulesAndOnlyReceives() throws Exception {
        WalletActivity home = merchantHome();
        // A merchant can only receive: send is disabled.
        assertFalse(home.findViewById(R.id.btn_send).isEnabled());
        tap(shownDialog().findViewById(R.id.wallet));
        waitForStarted(home, ReceiveActivity.class);
    }

    @Test
    public void cancellingTheRulesLeavesTheWallet() throws Exception {
        WalletActivity home = merchantHome();
        tap(shownDialog().findViewById(R.id.cancelBtnRules));
        // Cancelling the rules closes the wallet home.
        assertTrue(home.isFinishing());
    }

    /** The merchant screen as the SKYC layer chain hands it the chosen segment and the request. */
    private AddressManagerActivity payScreen(String merchant) throws Exception {
        activated();
        home();
        // The payment screen needs SKYC's issuer from the registry, which the home fills.
        idleUntil("the registry", () -> AssetRegistry.getInstance().getIssuer2("SKYC") != null);
        SegmentItem personal = new SegmentItem(true, "1", "1", "Personal", "", true, false);
        BodyAuthRequest body = new BodyAuthRequest("2026-01-01", account, null, account, new ArrayList<>(), null);
        // Builds the screen as the SKYC chain would, with one Personal segment and a request
        // naming the account.
        AddressManagerActivity screen = open(AddressManagerActivity.class, AddressManagerActivity.Companion.newSkycIntent(app, Collections.singletonList(personal), body));
        type(screen, R.id.addressEditText, merchant);
        tap(screen.findViewById(R.id.bottomButton));
        return screen;
    }

    @Test
    public void paysTheSkycMerchantWithTheMemo() throws Exception {
        String shop = SendScreens.newAccount();
        // The shop needs a funded account, a SKYC trust line and a merchant record to be payable.
        servers.horizonLive.createAccount(shop, "10");
        servers.horizonLive.issue(shop, SKYC, "0");
        servers.wallet.putRecord("merchant", shop, "{\"name_fa\":\"Shop\",\"telephone\":\"02188880000\"}");
        AddressManagerActivity screen = payScreen(shop);
        idleUntil("the merchant", () -> shownDialog() != null && shownDialog().findViewById(R.id.merchantName) != null);
        Dialog merchant = shownDialog();
        assertEquals("Shop", ((TextView) merchant.findViewById(R.id.merchantName)).getText().toString());
        // The chosen segment's name is shown on the merchant's dialog.
        assertEquals("Personal", ((TextView) merchant.findViewById(R.id.merchantSegments)).getText().toString());
        tap(merchant.findViewById(R.id.confirmButton));
        enterPin(screen);
        waitForStarted(screen, WalletActivity.class);
        // The shop's SKYC balance after the payment, as the ledger replacement counts it.
        assertEquals(Long.valueOf(10_000_000L), servers.horizonLive.trustBalance(shop, "SKYC"));
        String memo = com.google.gson.JsonParser.parseString(servers.wallet.records("receptions", shop)).getAsJsonArray().get(0).getAsJsonObject().get("memo_hash").getAsString();
        try (InputStream in = new URL(servers.horizonLive.url() + "accounts/" + shop + "/transactions").openStream()) {
            // The reception record holds the memo as hex, and the ledger JSON as base64. Encoding
            // without padding makes the check hold whether or not the ledger pads.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(Base64.getEncoder().withoutPadding().encodeToString(HexFormat.of().parseHex(memo))));
        }
    }

    @Test
    public void anUnregisteredMerchantIsRefused() throws Exception {
        String shop = SendScreens.newAccount();
        AddressManagerActivity screen = payScreen(shop);
        idleUntil("the message", () -> "No merchant information".equals(toast()));
        // No account or merchant record exists, so nothing is received and the screen stays open.
        assertEquals("[]", servers.wallet.records("receptions", shop));
        assertFalse(screen.isFinishing());
    }
}
