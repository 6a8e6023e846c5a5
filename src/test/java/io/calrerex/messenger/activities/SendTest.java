/*
 * Tests paying from the wallet home. The address screen picks a recipient by typing, by a
 * federation name, by a merchant QR or by its camera tab, and then the send screen or the path
 * payment screen pays it. Each payment is checked on the Horizon replacement by reading balances,
 * and a spendable-balance test checks the refusal of an amount that is too large. The helpers open
 * the address screen from the home screen's send button and fill in the amount and memo before
 * handing over the PIN.
 */
package io.calrerex.messenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.ManageSellOfferOperation;
import org.stellar.sdk.Network;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;

import java.lang.reflect.Field;
import java.util.Arrays;

import io.calrerex.messenger.R;
import io.calrerex.messenger.fragments.pathpayment.FragmentPathReceive;
import io.calrerex.messenger.fragments.sendfragments.QRAddressFragment;
import replacement.horizon.HorizonReplacement;

/** Choosing a recipient on the address screen and paying it on the send screen, from the wallet home's send button. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SendTest extends SendScreens {

    /**
     * Reaches the address screen through the home screen's send button, as a user would, and not
     * through a direct intent.
     */
    private AddressManagerActivity addressScreen(WalletActivity wallet) {
        tap(wallet.findViewById(R.id.ll_send));
        return open(AddressManagerActivity.class, waitForStarted(wallet, AddressManagerActivity.class));
    }

    /**
     * Sets the amount and memo, checks the memo field's hint along the way, submits, and answers
     * the PIN request.
     */
    private void pay(SendActivity send, String amount, String memo) {
        ((EditText) send.findViewById(R.id.et_send_amount)).setText(amount);
        EditText memoField = send.findViewById(R.id.et_send_memo);
        assertEquals(send.getString(R.string.send_memo_hint), memoField.getHint().toString());
        memoField.setText(memo);
        tap(send.findViewById(R.id.btn_send_payment));
        givePin(send);
    }

    @Test
    public void paysAnAccountIdAndListsItInTheHistory() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        // The destination starts with 5, so after the payment of 12.5 below it holds 17.5.
        servers.horizonLive.createAccount(to, "5");
        AddressManagerActivity addresses = addressScreen(wallet);
        ((EditText) addresses.findViewById(R.id.addressEditText)).setText(to);
        tap(addresses.findViewById(R.id.bottomButton));
        SendActivity send = open(SendActivity.class, waitForStarted(addresses, SendActivity.class));
        assertEquals(to, ((TextView) send.findViewById(R.id.tv_send_destination)).getText().toString());

        pay(send, "12.5", "rent");
        // Once the payment is done, the send screen returns to the wallet home.
        waitForStarted(send, WalletActivity.class);
        assertEquals("17.5000000", nativeBalance(to));
        AddressManagerActivity again = addressScreen(wallet);
        // The paid account shows up in the address screen's payment history.
        assertTrue(visibleTexts(again.findViewById(R.id.paymentsList)).contains(to));
    }

    @Test
    public void aFederationNameResolvesAndTheNewAccountIsCreated() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        // Maps the name to the new account on the Horizon replacement, which has no account yet
        // for it.
        servers.horizonLive.registerName("sara*wallet.example", to);
        AddressManagerActivity addresses = addressScreen(wallet);
        EditText field = addresses.findViewById(R.id.addressEditText);
        field.setText("sara*wallet.example");
        // Once the name resolves, the field is rewritten to the account id.
        idleUntil("the name's account", () -> field.getText().toString().equals(to));
        tap(addresses.findViewById(R.id.bottomButton));

        pay(open(SendActivity.class, waitForStarted(addresses, SendActivity.class)), "20", "");
        // The payment creates the account with exactly 20.
        idleUntil("the new account", () -> nativeBalance(to).equals("20.0000000"));
    }

    @Test
    public void aMerchantQrAsksForTheTokenToPayWith() throws Exception {
        home("100");
        AddressManagerActivity addresses = open(AddressManagerActivity.class,
                AddressManagerActivity.Companion.newQrIntent(app, "rapsa://pay?t=12345678&a=5000&x=order-9"));
        idleUntil("the token list", () -> shownDialog() != null && shownDialog().isShowing() && shownDialog().findViewById(R.id.rapsa_assets_recycler) != null);
        RecyclerView tokens = shownDialog().findViewById(R.id.rapsa_assets_recycler);
        // Only one token can pay here, so the list has a single row.
        idleUntil("the PMN row", () -> tokens.getChildCount() == 1);
        tap(tokens.getChildAt(0));

        Intent path = waitForStarted(addresses, PathPaymentActivity.class);
        // The terminal number is turned into the terminal's account id. The amount and the order
        // text are passed on unchanged.
        assertEquals("GBRIYIM2DXCAL6VSWCJRQLYRKATANUE4JXNYFPHJQJMDVBBV6Z2PJ3KY", path.getStringExtra(PathPaymentActivity.ARG_ADDRESS_DATA));
        assertEquals("5000", path.getStringExtra(PathPaymentActivity.AMOUNT_TOKEN));
        assertEquals("order-9", path.getStringExtra(PathPaymentActivity.MEMO));
    }

    @Test
    public void aRapsaQrIsPaidInRialsFromPmnAfterThePin() throws Exception {
        home("100");
        String terminal = "GBRIYIM2DXCAL6VSWCJRQLYRKATANUE4JXNYFPHJQJMDVBBV6Z2PJ3KY", irr = "IRR:GBBLEFIVFLBZIISL62HEAD7IHCQIZEU6A4LBTP2TYGEA4EPEY5KSXS3T";   // the data's terminal (FARM's issuer, on the ledger from its start)
        // The terminal gets an IRR trust line with no balance, so that it can receive the rials.
        servers.horizonLive.issue(terminal, irr, "0");
        KeyPair maker = KeyPair.random();   // sells rial tokens at 1000 a PMN, PMN's irr
        servers.horizonLive.createAccount(maker.getAccountId(), "10");
        servers.horizonLive.issue(maker.getAccountId(), irr, "10000");
        Server horizon = new Server(servers.horizonLive.url());
        // Sells 10000 IRR at a price of 0.001 native per IRR, which is 1000 IRR per PMN. Paying
        // 5000 IRR therefore costs 5 PMN.
        Transaction offer = new Transaction.Builder(horizon.accounts().account(maker.getAccountId()), new Network(HorizonReplacement.LIVE))
                .addOperation(new ManageSellOfferOperation.Builder(Asset.create(irr), new AssetTypeNative(), "10000", "0.001").build())
                .setBaseFee(100).setTimeout(300).build();
        offer.sign(maker);
        // The offer must be on the book before the path payment looks for a route.
        assertTrue(horizon.submitTransaction(offer).isSuccess());

        AddressManagerActivity addresses = open(AddressManagerActivity.class,
                AddressManagerActivity.Companion.newQrIntent(app, "rapsa://pay?t=12345678&a=5000&x=b3JkZXItOQ=="));
        idleUntil("the token list", () -> shownDialog() != null && shownDialog().isShowing() && shownDialog().findViewById(R.id.rapsa_assets_recycler) != null);
        RecyclerView tokens = shownDialog().findViewById(R.id.rapsa_assets_recycler);
        idleUntil("the PMN row", () -> tokens.getChildCount() == 1);
        tap(tokens.getChildAt(0));
        // As on a device, a spinner set to the item it shows tells no listener (Robolectric's default calls it each time).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            PathPaymentActivity pay = open(PathPaymentActivity.class, waitForStarted(addresses, PathPaymentActivity.class));
            Fragment tab = null;
            // The receive tab is found by its fragment type among the screen's fragments.
            for (Fragment f : pay.getSupportFragmentManager().getFragments()) if (f instanceof FragmentPathReceive) tab = f;
            View receive = tab.getView();
            // Waits until the destination amount 5000 is filled in from the QR and the terminal is
            // shown as able to receive IRR.
            idleUntil("the price in rials", () -> "5000.0".equals(((EditText) receive.findViewById(R.id.destAmountEditText)).getText().toString())
                    && pay.getString(R.string.allowed_to_receive).equals(((TextView) receive.findViewById(R.id.trustStatusText)).getText().toString()));
            assertEquals("order-9", ((EditText) receive.findViewById(R.id.memoEditText)).getText().toString());

            ((EditText) receive.findViewById(R.id.sendAmountEditText)).setText("6");
            tap(receive.findViewById(R.id.sendButton));
            givePin(pay);
            // 5000 IRR is 50,000,000,000 in units of 10^-7.
            idleUntil("the terminal's rials", () -> Long.valueOf(50_000_000_000L).equals(servers.horizonLive.trustBalance(terminal, "IRR")));
        } finally {
            // Cleared in a finally block so that later tests get Robolectric's default spinner
            // behaviour even if this test fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // 100 less the 5 PMN spent and the fee starts with 94.99.
        assertEquals("94.99", nativeBalance(me).substring(0, 5));   // 5 PMN and the fee
    }

    /**
     * Reads a private field by reflection. The field is looked up on the object's own runtime
     * class only, so a field declared in a superclass is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void theCameraTabReadsAnAccountId() throws Exception {
        home("100");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric has no camera until one is registered, so this adds a back-facing camera at
        // index 0.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddressManagerActivity addresses = open(AddressManagerActivity.class, AddressManagerActivity.Companion.newNormalIntent(app));
        // Opens the camera tab; the pager then slides toward it.
        tap(addresses.findViewById(R.id.tab3));
        ViewPager pages = addresses.findViewById(R.id.viewPager);
        idleUntil("the camera tab in sight", () -> {
            // The pager's scroller advances only when computeScroll runs, so the wait loop calls
            // it, as drawing each frame would. The tab is in sight once the scroll reaches one
            // page width.
            pages.computeScroll();   // as each drawn frame does while the pager slides
            return pages.getScrollX() == pages.getWidth();
        });
        SurfaceView preview = (SurfaceView) ((CodeScannerView) addresses.findViewById(R.id.scannerView)).getChildAt(0);
        // Robolectric's fake surface never reports its creation by itself, so the test calls the
        // callbacks, which lets the scanner open the camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        Fragment tab = null;
        for (Fragment f : addresses.getSupportFragmentManager().getFragments()) if (f instanceof QRAddressFragment) tab = f;
        // The camera the scanner opened is read out of its private fields, so that frames can be
        // fed to it.
        Camera camera = (Camera) field(field(tab, "codeScanner"), "camera");

        String to = newAccount();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(to, BarcodeFormat.QR_CODE, size.width, size.height);
        // A preview frame has a full-size luma plane followed by chroma at half that size. For
        // example, a 4 by 2 preview takes 8 + 4 = 12 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma, and it also fills the luma plane until the loop below overwrites
        // it.
        Arrays.fill(frame, (byte) 0x80);
        // Writes the QR code into the luma plane: dark modules as 0 and light ones as 255.
        for (int y = 0; y < size.height; y++) for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        EditText field = addresses.findViewById(R.id.addressInput);
        idleUntil("the scanned account", () -> {
            // The decoder can miss a single frame, so each round of the wait feeds the same frame
            // again.
            shadowOf(camera).invokePreviewCallback(frame);   // frames keep coming while the decoder works
            return field.getText().toString().equals(to);
        });
        tap(addresses.findViewById(R.id.sendButton));
        // The scanned account id reaches the send screen as its address extra.
        assertEquals(to, waitForStarted(addresses, SendActivity.class).getStringExtra(SendActivity.ARG_ADDRESS_DATA));
    }

    @Test
    public void theSpendableBalanceIsShownAndAnAmountAboveItRefused() throws Exception {
        home("1.3");
        // Opened straight from an intent with a fresh account id, skipping the address screen.
        SendActivity send = open(SendActivity.class, SendActivity.Companion.createIntent(app, newAccount()));
        // 1.3 less the reserve of 1 (0.30000000000000004 as a double), shown as the app shows amounts.
        idleUntil("the balance", () -> "0.3".equals(((TextView) send.findViewById(R.id.tv_send_available)).getText().toString()));
        ((EditText) send.findViewById(R.id.et_send_amount)).setText("500");
        tap(send.findViewById(R.id.btn_send_payment));
        // The refusal happens before any PIN or payment: only the toast appears, and no screen is
        // started.
        assertEquals(app.getString(R.string.balance_not_enough), toast());
        assertNull(shadowOf(send).getNextStartedActivity());
    }
}
