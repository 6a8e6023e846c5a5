/*
 * Feeds raw advertisement records straight into the legacy LeScanCallback that each scan registers
 * with the shadow adapter. The scans run once through FTBluetoothJKey's key scan and once through
 * BluetoothScan with a manufacturer-data filter, and the tests check which addresses the scan
 * callbacks report. setUp lowers SDK_INT to KITKAT, and tearDown stops any BluetoothScan scan and
 * restores it. Records are written as hex, turned into bytes, and padded to 62 bytes, except one
 * that must stay cut short.
 */
package com.zenlevex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.zenlevex.bluetooth.key.jkey.FTBluetoothDevice;
import com.zenlevex.bluetooth.key.jkey.FTBluetoothJKey;
import com.zenlevex.bluetooth.key.jkey.IFTScanCallback;
import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScan;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScanFilter;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The key scan on API 18 to 20, where LeBluetoothScan gets only the raw advertisement and filters
 * on what LeBluetoothParsedScanRecord reads from it: a device is reported when it advertises one
 * of the FT key services or a name starting with "FT_", once per scan.
 */
@RunWith(RobolectricTestRunner.class)
public class FTBluetoothKeyScanTest {

    // Flags, complete 128-bit list with the C4 service, manufacturer data 01 02 under 0x096E.
    private static final String C4_KEY = "020106" + "1107" + "4546415354460000C400010001005446"
            + "05FF6E090102";
    // Flags, shortened name "FT_K9", 16-bit list with 0x180F.
    private static final String FT_NAMED = "020106" + "0608" + "46545F4B39" + "03030F18";
    // Flags, complete name "Headset", 16-bit list with 0x110B, data 01 02 under Apple's 0x004C.
    private static final String HEADSET = "020106" + "0809" + "48656164736574" + "03030B11" + "05FF4C000102";
    // The name structure claims 8 bytes but the record ends after 3: unparsable, dropped.
    private static final String TRUNCATED = "020106" + "0909" + "46545F";

    private Application context;
    private BluetoothAdapter adapter;
    /**
     * The real SDK level, saved before setUp lowers it, so tearDown can put it back for later
     * tests.
     */
    private int realSdkInt;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        realSdkInt = Build.VERSION.SDK_INT;
        // KITKAT makes both scans take the legacy LeScanCallback path that getSingleLeScanCallback
        // returns.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
    }

    @After
    public void tearDown() {
        // Stops the scan the filter test leaves running; the key test finalises its own in its
        // finally block.
        BluetoothScan.btCommstopScan();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdkInt);
    }

    @Test
    public void keyScanReportsOnlyFtKeysParsedFromTheAdvertisement() {
        FTBluetoothJKey jKey = FTBluetoothJKey.getInstance(context);
        jKey.ftBTKeyComm_Initialize();
        final List<String> found = new ArrayList<>();
        final boolean[] started = new boolean[1];
        try {
            jKey.ftBTKeyComm_StartScan(FTBluetoothJKey.FT_COMMTYPE_BT4, 0, new IFTScanCallback() {
                @Override
                public void onScanStarted() {
                    started[0] = true;
                }

                @Override
                public void onScanDevice(FTBluetoothDevice device) {
                    found.add(device.getBluetoothDevice().getAddress());
                }

                @Override
                public void onScanStopped() {
                }
            });
            // The one legacy callback the scan registered; each advertise call acts as one radio
            // report to it.
            BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
            advertise(radio, "00:00:00:00:00:01", padded(C4_KEY));
            advertise(radio, "00:00:00:00:00:02", padded(FT_NAMED));
            advertise(radio, "00:00:00:00:00:03", padded(HEADSET));
            // Passed unpadded: zero padding would complete the name structure's claimed 8 bytes
            // and make the record parsable.
            advertise(radio, "00:00:00:00:00:04", bytes(TRUNCATED));
            // The first address comes again; the expected list holds it once, which checks the
            // once-per-scan rule.
            advertise(radio, "00:00:00:00:00:01", padded(C4_KEY));
            // Idles the main looper so that reports the scanner posts there reach onScanDevice
            // before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Finalising in finally keeps the shared instance from being left scanning when a step
            // throws.
            jKey.ftBTKeyComm_Finalize();
        }

        assertTrue(started[0]);
        assertEquals(Arrays.asList("00:00:00:00:00:01", "00:00:00:00:00:02"), found);
    }

    @Test
    public void manufacturerFilterMatchesDataUnderTheFtCompanyIdOnly() {
        final List<String> found = new ArrayList<>();
        // Only the data bytes 01 02 are given. Per the test's name, HEADSET, which has these bytes
        // under another company id, is not reported, and neither is ...05, which has 01 03.
        BluetoothScanFilter ftData = new BluetoothScanFilter.Builder()
                .setManufacturerData(new byte[]{0x01, 0x02}).build();
        BluetoothScan.btCommStartScan(context, BluetoothDeviceType.BLUETOOTH_LE, 0, Arrays.asList(ftData),
                new IBluetoothScanCallback() {
                    @Override
                    public void onScanStarted() {
                    }

                    @Override
                    public void onScanDevice(BaseBluetoothDevice btDevice) {
                        found.add(btDevice.getBluetoothDevice().getAddress());
                    }

                    @Override
                    public void onScanStopped() {
                    }
                });
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        advertise(radio, "00:00:00:00:00:01", padded(C4_KEY));
        advertise(radio, "00:00:00:00:00:03", padded(HEADSET));
        advertise(radio, "00:00:00:00:00:05", padded("020106" + "05FF6E090103"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("00:00:00:00:00:01"), found);
    }

    private void advertise(BluetoothAdapter.LeScanCallback radio, String address, byte[] record) {
        radio.onLeScan(adapter.getRemoteDevice(address), -60, record);
    }

    /** The legacy API hands over 62 bytes, advertisement and scan response, padded with zeros. */
    private static byte[] padded(String hex) {
        return Arrays.copyOf(bytes(hex), 62);
    }

    private static byte[] bytes(String hex) {
        // Each pair of hex digits becomes one byte, and integer division drops an odd trailing
        // digit; for example, "0509" gives {5, 9}.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // The cast to byte keeps values above 0x7F as negatives; for example, "C4" is 196 and
            // becomes -60.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
