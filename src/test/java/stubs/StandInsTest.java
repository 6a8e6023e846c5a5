package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import cn.iwgang.countdownview.CountdownView;

import com.aghabalaee.siavash.rsa_string.util.Base64;
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer;
import com.github.sumimakito.awesomeqr.RenderResult;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsodium.jni.Sodium;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The stand-ins in stubs/java do their work: encode, count down, pick Jalali dates, render and blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInsTest {

    @Test
    public void base64EncodesAndDecodes() {
        assertEquals("aGVsbG8=", new String(Base64.encodeBase64("hello".getBytes())));
        assertArrayEquals("hello".getBytes(), Base64.decodeBase64("aGVs\nbG8=".getBytes()));
    }

    @Test
    public void countdownShowsTimeLeftAndEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownView countdown = new CountdownView(activity);
        AtomicBoolean ended = new AtomicBoolean();
        countdown.setOnCountdownEndListener(cv -> ended.set(true));
        countdown.start(2 * 60 * 1000L);
        assertEquals("02:00", countdown.getText().toString());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("00:59", countdown.getText().toString());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(ended.get());
        assertEquals("00:00", countdown.getText().toString());
    }

    @Test
    public void persianDatePickerKnowsMonthLengthsAndLeapYears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PersianDatePicker picker = new PersianDatePicker(activity);
        assertTrue(picker.getYear() > 1400);
        picker.setDisplayDate(1403, 12, 30);   // 1403 is leap: Esfand has 30 days
        assertEquals(30, picker.getDay());
        picker.setDisplayDate(1402, 12, 30);   // 1402 is not: the day is brought to 29
        assertEquals(1402, picker.getYear());
        assertEquals(12, picker.getMonth());
        assertEquals(29, picker.getDay());
    }

    @Test
    public void sealedBoxHasTheSealOverhead() {
        byte[] pk = new byte[32];
        pk[0] = 9;   // the X25519 base point as a recipient key
        byte[] m = "hi".getBytes();
        byte[] c = new byte[Sodium.crypto_box_sealbytes() + m.length];
        assertEquals(48, Sodium.crypto_box_sealbytes());
        assertEquals(0, Sodium.crypto_box_seal(c, m, m.length, pk));
        assertEquals(-1, Sodium.crypto_box_seal(new byte[10], m, m.length, pk));
    }

    @Test
    public void renderedQrCodeReadsBack() throws Exception {
        RenderOption option = new RenderOption();
        option.setContent("stand-in");
        option.setSize(400);
        option.setEcl(ErrorCorrectionLevel.M);
        option.setPatternScale(1f);
        option.setBorderWidth(60);   // a quiet zone of about four modules
        RenderResult result = AwesomeQrRenderer.render(option);
        Bitmap bitmap = result.getBitmap();
        assertNotNull(bitmap);
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText();
        assertEquals("stand-in", text);
    }

    @Test
    public void blurSpreadsAPoint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap in = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.BLACK);
        in.setPixel(10, 10, Color.WHITE);
        Bitmap out = Bitmap.createBitmap(in);
        RenderScript rs = RenderScript.create(activity);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, in);
        Allocation tmpOut = Allocation.createFromBitmap(rs, out);
        blur.setRadius(3f);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        tmpOut.copyTo(out);
        rs.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Color.red(out.getPixel(10, 10)) < 255);
        assertTrue(Color.red(out.getPixel(11, 10)) > 0);
        assertEquals(Color.red(out.getPixel(11, 10)), Color.red(out.getPixel(10, 11)));
    }
}
