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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import io.calrerex.messenger.R;
import io.calrerex.messenger.fragments.sendfragments.QRAddressFragment;

/** Choosing a recipient on the address screen and paying it on the send screen, from the wallet home's send button. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")
public class SendTest extends SendScreens {

    private AddressManagerActivity addressScreen(WalletActivity wallet) {
        wallet.findViewById(R.id.ll_send).performClick();
        return open(AddressManagerActivity.class, waitForStarted(wallet, AddressManagerActivity.class));
    }

    private void pay(SendActivity send, String amount, String memo) {
        ((EditText) send.findViewById(R.id.et_send_amount)).setText(amount);
        ((EditText) send.findViewById(R.id.et_send_memo)).setText(memo);
        send.findViewById(R.id.btn_send_payment).performClick();
        givePin(send);
    }

    @Test
    public void paysAnAccountIdAndListsItInTheHistory() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        servers.horizonLive.createAccount(to, "5");
        AddressManagerActivity addresses = addressScreen(wallet);
        ((EditText) addresses.findViewById(R.id.addressEditText)).setText(to);
        addresses.findViewById(R.id.bottomButton).performClick();
        SendActivity send = open(SendActivity.class, waitForStarted(addresses, SendActivity.class));
        assertEquals(to, ((TextView) send.findViewById(R.id.tv_send_destination)).getText().toString());

        pay(send, "12.5", "rent");
        waitForStarted(send, WalletActivity.class);
        assertEquals("17.5000000", nativeBalance(to));
        AddressManagerActivity again = addressScreen(wallet);
        assertTrue(visibleTexts(again.findViewById(R.id.paymentsList)).contains(to));
    }

    @Test
    public void aFederationNameResolvesAndTheNewAccountIsCreated() throws Exception {
        WalletActivity wallet = home("100");
        String to = newAccount();
        servers.horizonLive.registerName("sara*wallet.example", to);
        AddressManagerActivity addresses = addressScreen(wallet);
        EditText field = addresses.findViewById(R.id.addressEditText);
        field.setText("sara*wallet.example");
        idleUntil("the name's account", () -> field.getText().toString().equals(to));
        addresses.findViewById(R.id.bottomButton).performClick();

        pay(open(SendActivity.class, waitForStarted(addresses, SendActivity.class)), "20", "");
        idleUntil("the new account", () -> nativeBalance(to).equals("20.0000000"));
    }

    @Test
    public void aMerchantQrAsksForTheTokenToPayWith() throws Exception {
        home("100");
        AddressManagerActivity addresses = open(AddressManagerActivity.class,
                AddressManagerActivity.Companion.newQrIntent(app, "rapsa://pay?t=12345678&a=5000&x=order-9"));
        idleUntil("the token list", () -> shownDialog() != null && shownDialog().isShowing());
        RecyclerView tokens = shownDialog().findViewById(R.id.rapsa_assets_recycler);
        idleUntil("the PMN row", () -> tokens.getChildCount() == 1);
        tokens.getChildAt(0).performClick();

        Intent path = waitForStarted(addresses, PathPaymentActivity.class);
        assertEquals("GBRIYIM2DXCAL6VSWCJRQLYRKATANUE4JXNYFPHJQJMDVBBV6Z2PJ3KY", path.getStringExtra(PathPaymentActivity.ARG_ADDRESS_DATA));
        assertEquals("5000", path.getStringExtra(PathPaymentActivity.AMOUNT_TOKEN));
        assertEquals("order-9", path.getStringExtra(PathPaymentActivity.MEMO));
    }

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
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddressManagerActivity addresses = open(AddressManagerActivity.class, AddressManagerActivity.Companion.newNormalIntent(app));
        addresses.findViewById(R.id.tab3).performClick();
        SurfaceView preview = (SurfaceView) ((CodeScannerView) addresses.findViewById(R.id.scannerView)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        Fragment tab = null;
        for (Fragment f : addresses.getSupportFragmentManager().getFragments()) if (f instanceof QRAddressFragment) tab = f;
        Camera camera = (Camera) field(field(tab, "codeScanner"), "camera");

        String to = newAccount();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(to, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < size.height; y++) for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        EditText field = addresses.findViewById(R.id.addressInput);
        idleUntil("the scanned account", () -> {
            shadowOf(camera).invokePreviewCallback(frame);   // frames keep coming while the decoder works
            return field.getText().toString().equals(to);
        });
        addresses.findViewById(R.id.sendButton).performClick();
        assertEquals(to, waitForStarted(addresses, SendActivity.class).getStringExtra(SendActivity.ARG_ADDRESS_DATA));
    }

    @Test
    public void theSpendableBalanceIsShownAndAnAmountAboveItRefused() throws Exception {
        home("1.3");
        SendActivity send = open(SendActivity.class, SendActivity.Companion.createIntent(app, newAccount()));
        // 1.3 less the reserve of 1 (0.30000000000000004 as a double), shown as the app shows amounts.
        idleUntil("the balance", () -> "0.3".equals(((TextView) send.findViewById(R.id.tv_send_available)).getText().toString()));
        ((EditText) send.findViewById(R.id.et_send_amount)).setText("500");
        send.findViewById(R.id.btn_send_payment).performClick();
        assertEquals(app.getString(R.string.balance_not_enough), toast());
        assertNull(shadowOf(send).getNextStartedActivity());
    }
}
