/*
 * Drives the FTBluetoothJKey singleton against Robolectric's shadow adapter, devices, RFCOMM
 * socket and GATT. Each test scans first, either by broadcasting ACTION_FOUND or by feeding the
 * legacy LE scan callback, and then connects the device reported last. It then exchanges one APDU,
 * either through the shadow socket's pipes or through a GATT callback wrapper that answers each
 * write with notifications. Connection callbacks are collected in the events list. waitFor polls
 * that list, or other conditions, while idling the main looper, because the SDK reports from its
 * own threads and from posts to the main looper.
 */
package com.zenlevex.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.zenlevex.bluetooth.key.FTBleKeyUUIDs;
import com.zenlevex.bluetooth.key.FTBtKeyErrCode;
import com.zenlevex.bluetooth.key.jkey.FTBluetoothDevice;
import com.zenlevex.bluetooth.key.jkey.FTBluetoothJKey;
import com.zenlevex.bluetooth.key.jkey.FTBtJKeyNativeApi;
import com.zenlevex.bluetooth.key.jkey.IFTConnectEventCallback;
import com.zenlevex.bluetooth.key.jkey.IFTScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** The key SDK through FTBluetoothJKey on Robolectric's Bluetooth: a classic key on RFCOMM, an LE key on GATT. */
@RunWith(RobolectricTestRunner.class)
public class FTBluetoothJKeyTest {

    /**
     * Four command bytes sent by both send tests; each device side checks that it received exactly
     * these four.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00};
    // The key's answer framed by its length: 01 02 and status word 90 00.
    private static final byte[] FRAME = {0x00, 0x04, 0x01, 0x02, (byte) 0x90, 0x00};

    private Application app;
    private BluetoothAdapter adapter;
    private FTBluetoothJKey jKey;
    /**
     * Set by the scan callback to the device reported last; connectClassic and connectLe connect
     * this one, so a scan must come before each connect.
     */
    private FTBluetoothDevice lastScanned;
    /**
     * Connection callbacks in arrival order, as text; tests match "connected", and the
     * "disconnected " prefix followed by the error code's toString.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One listener passed to every connect call, so all connection events of a test land in the
     * same list for the test thread to poll.
     */
    private final IFTConnectEventCallback listener = new IFTConnectEventCallback() {
        public void onFTBtConnecting(FTBluetoothDevice d) { events.add("connecting"); }
        public void onFTBtConnected(FTBluetoothDevice d) { events.add("connected"); }
        public void onFTBtDisconnected(FTBluetoothDevice d, FTBtKeyErrCode e) { events.add("disconnected " + e); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets ShadowBluetoothDevice's static state before each test, since the shadow adapter
        // hands out devices by address.
        ShadowBluetoothDevice.reset();
        // Grants the runtime Bluetooth permissions and declares LE support, so the SDK runs as on
        // a device with Bluetooth LE.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // getInstance gives a shared instance, so setUp initialises it and tearDown finalises it,
        // keeping each test's pair balanced.
        jKey = FTBluetoothJKey.getInstance(app);
        jKey.ftBTKeyComm_Initialize();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next setUp meets a finalised
        // instance.
        jKey.ftBTKeyComm_Finalize();
    }

    @Test
    public void initialisesAndTurnsBluetoothOn() throws Exception {
        assertEquals("2.0.17.0401", jKey.ftBTKeyComm_GetLibVersion());
        // With the adapter off and false passed, CheckBtEnv is expected to report BT_NOT_ENABLED
        // rather than turn Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        assertEquals(FTBtKeyErrCode.FT_BTkey_BT_NOT_ENABLED, jKey.ftBTKeyComm_CheckBtEnv(false));

        final FTBtKeyErrCode[] result = new FTBtKeyErrCode[1];
        // Called on its own thread, with the result written into a one-element array, so the test
        // thread stays free to idle the looper and send the state broadcast the call waits for.
        Thread caller = new Thread(() -> result[0] = jKey.ftBTKeyComm_CheckBtEnv(true));
        caller.start();
        waitFor(() -> adapter.isEnabled());
        // STATE_ON is broadcast by hand once the adapter is on; the caller thread is expected to
        // end only after this.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> !caller.isAlive());
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, result[0]);
    }

    @Test
    public void classicScanReportsOnlyFtNamedDevices() {
        List<String> found = new ArrayList<>();
        scan(FTBluetoothJKey.FT_COMMTYPE_BT3, found, () -> {
            // The FT_K3 address arrives twice and a non-FT name once; the expected list holds the
            // address once, so both the repeat and the other name are dropped.
            found("00:00:00:00:00:31", "FT_K3");
            found("00:00:00:00:00:32", "Headset");
            found("00:00:00:00:00:31", "FT_K3");
            return null;
        });
        assertEquals(Arrays.asList("00:00:00:00:00:31"), found);
    }

    @Test
    public void connectsClassicKeyAndKeepsItOnBondResult() {
        FTBluetoothDevice key = connectClassic();
        assertEquals(FTBtKeyErrCode.FT_BTKey_ALREADY_CONNECTED, jKey.ftBTKeyComm_IsConnected(key));
        // SetBondResult with false and 1 must leave the link up: IsConnected still reports
        // ALREADY_CONNECTED afterwards.
        jKey.ftBTKeyComm_SetBondResult(key, false, 1);
        assertEquals(FTBtKeyErrCode.FT_BTKey_ALREADY_CONNECTED, jKey.ftBTKeyComm_IsConnected(key));
    }

    @Test
    public void connectsLeKeyAfterServiceDiscovery() {
        // Without a heard list, connectLe installs only the service and notification permission;
        // events must then be exactly connecting then connected.
        FTBluetoothDevice key = connectLe(null);
        assertEquals(Arrays.asList("connecting", "connected"), events);
        assertEquals(FTBtKeyErrCode.FT_BTKey_ALREADY_CONNECTED, jKey.ftBTKeyComm_IsConnected(key));
    }

    @Test
    public void sendsApduAndWaitsForTheFramedAnswer() throws Exception {
        FTBluetoothDevice key = connectClassic();
        // A socket made from the connected device is used as the far end. The test relies on what
        // the SDK writes coming out of getOutputStreamSink, and on what is written to
        // getInputStreamFeeder reaching the SDK.
        BluetoothSocket socket = key.getBluetoothDevice().createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket radio = Shadow.extract(socket);
        byte[] heard = new byte[SELECT.length];
        Thread device = new Thread(() -> {
            try {
                InputStream in = radio.getOutputStreamSink();
                OutputStream out = radio.getInputStreamFeeder();
                int n = 0;
                while (n < heard.length) n += in.read(heard, n, heard.length - n);
                // The answer goes out in two pieces 50 ms apart. The first 3 bytes are the length
                // 00 04 and one payload byte, so the SDK must keep reading until the other 3 of
                // the 4 announced bytes arrive.
                out.write(FRAME, 0, 3);
                out.flush();
                Thread.sleep(50);
                out.write(FRAME, 3, 3);
                out.flush();
                // Keeps the device thread alive for 3 s after answering, beyond the exchange.
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
        });
        device.start();
        byte[] answer = new byte[16];
        int[] len = new int[1];
        // answer has room for 16 bytes; len receives the count the SDK wrote into it.
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, jKey.ftBTKeyComm_SendAndRecvSync(key, SELECT, SELECT.length, answer, len, 0));
        assertArrayEquals(SELECT, heard);
        // The synchronous call hands back the whole frame, length prefix included: all 6 bytes.
        assertArrayEquals(FRAME, Arrays.copyOf(answer, len[0]));
    }

    @Test
    public void sendsApduAndHandsTheAnswerToTheNativeLayer() {
        final List<byte[]> heard = new ArrayList<>();
        // With heard, every GATT write is recorded and answered with FRAME as notifications
        // through the radio wrapper.
        FTBluetoothDevice key = connectLe(heard);
        // The native layer is told of the connection before the send; the asynchronous answer is
        // then read from it with takeAnswer.
        FTBtJKeyNativeApi.native_connectChange(1);
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, jKey.ftBTKeyComm_SendAndRecvAsync(key, SELECT, SELECT.length));
        final byte[][] answer = new byte[1][];
        // takeAnswer is polled until it returns non-null; the assignment inside the condition
        // keeps that value.
        waitFor(() -> (answer[0] = FTBtJKeyNativeApi.takeAnswer()) != null);
        assertArrayEquals(SELECT, heard.get(0));
        // The native layer receives only the payload. FRAME's 6 bytes arrive as notifications of 4
        // and 2, and what is handed over is the 4 bytes 01 02 90 00, without the length.
        assertArrayEquals(new byte[]{0x01, 0x02, (byte) 0x90, 0x00}, answer[0]);
    }

    @Test
    public void disconnectReportsTheBrokenConnection() {
        FTBluetoothDevice key = connectClassic();
        // Disconnect returns SUCCESS at once, but the listener's CONNECTION_BROKEN event comes
        // later, so it is polled before IsConnected is checked.
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, jKey.ftBTKeyComm_Disconnect(key));
        String broken = "disconnected " + FTBtKeyErrCode.FT_BTkey_CONNECTION_BROKEN;
        waitFor(() -> events.contains(broken));
        assertEquals(FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED, jKey.ftBTKeyComm_IsConnected(key));
    }

    private FTBluetoothDevice connectClassic() {
        // found returns Void, so the lambda can end with it and still be a Callable.
        scan(FTBluetoothJKey.FT_COMMTYPE_BT3, new ArrayList<>(), () -> found("00:00:00:00:00:31", "FT_K3"));
        return connect(lastScanned);
    }

    /** An LE key with the C4 service; with {@code heard}, it acknowledges writes as a radio does and answers each APDU. */
    private FTBluetoothDevice connectLe(final List<byte[]> heard) {
        // The service the SDK is expected to find: a write characteristic, and a notify
        // characteristic carrying the notification descriptor.
        final BluetoothGattService service = new BluetoothGattService(FTBleKeyUUIDs.C4_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(FTBleKeyUUIDs.C4_CHAR_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(FTBleKeyUUIDs.C4_CHAR_NOTIF,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(FTBleKeyUUIDs.C4_DESC_NOTIF, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        int realSdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to KITKAT only for the scan, so the SDK registers the legacy
        // LeScanCallback that getSingleLeScanCallback returns; it is restored before connecting.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        scan(FTBluetoothJKey.FT_COMMTYPE_BT4, new ArrayList<>(), () -> {
            // Flags, complete 128-bit service list with the C4 service.
            byte[] record = Arrays.copyOf(new byte[]{2, 1, 6, 17, 7, 0x45, 0x46, 0x41, 0x53, 0x54, 0x46, 0, 0, (byte) 0xC4, 0, 1, 0, 1, 0, 0x54, 0x46}, 62);
            // RSSI -60; the record is zero-padded to 62 bytes as the legacy callback delivers it.
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:00:00:00:00:41"), -60, record);
            return null;
        });
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        // Runs when the SDK opens GATT to this device. It makes the service discoverable, lets
        // notifications flow on the notify characteristic, and with heard wraps the SDK's callback
        // in radio.
        shadowOf(lastScanned.getBluetoothDevice()).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = Shadow.extract(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(notify);
            if (heard != null) g.setGattCallback(radio(g.getGattCallback(), notify, heard));
        });
        return connect(lastScanned);
    }

    /**
     * State and discovery callbacks pass straight to the SDK. Write acknowledgements are delivered
     * on new threads, so they come after the SDK's write call has returned.
     */
    private static BluetoothGattCallback radio(final BluetoothGattCallback sdk, final BluetoothGattCharacteristic notify, final List<byte[]> heard) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { sdk.onConnectionStateChange(g, status, state); }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) { sdk.onServicesDiscovered(g, status); }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                new Thread(() -> sdk.onDescriptorWrite(g, d, status)).start();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The written value is cloned at once, since a later write can replace the
                // characteristic's value.
                heard.add(c.getValue().clone());
                new Thread(() -> {
                    sdk.onCharacteristicWrite(g, c, status);
                    // After the acknowledgement, FRAME goes out in notifications of at most 4
                    // bytes: i = 0 sends bytes 0 to 3 and i = 4 sends bytes 4 and 5, so the SDK
                    // must join two pieces.
                    for (int i = 0; i < FRAME.length; i += 4) {
                        notify.setValue(Arrays.copyOfRange(FRAME, i, Math.min(i + 4, FRAME.length)));
                        sdk.onCharacteristicChanged(g, notify);
                    }
                }).start();
            }
        };
    }

    /**
     * Starts a scan of the given type and runs the radio action that reports devices. It then
     * idles the main looper so queued broadcasts and callbacks are delivered, and stops the scan;
     * onScanDevice fills found and lastScanned.
     */
    private void scan(int type, final List<String> found, Callable<Void> radio) {
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, jKey.ftBTKeyComm_StartScan(type, 0, new IFTScanCallback() {
            public void onScanStarted() { }
            public void onScanDevice(FTBluetoothDevice d) { lastScanned = d; found.add(d.getBluetoothDevice().getAddress()); }
            public void onScanStopped() { }
        }));
        try {
            radio.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        jKey.ftBTKeyComm_StopScan();
    }

    private Void found(String address, String name) {
        // Sends the broadcast that classic discovery delivers: the device, its name, and RSSI -50
        // as a short.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address))
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        return null;
    }

    private FTBluetoothDevice connect(FTBluetoothDevice key) {
        assertEquals(FTBtKeyErrCode.FT_BTKey_SUCCESS, jKey.ftBTKeyComm_Connect(key, listener));
        // Only the LE key at the address ending in 41 needs its GATT link raised by hand. Idling
        // 600 ms then lets work that the SDK posts to the main looper with a delay run.
        if (key.getBluetoothDevice().getAddress().endsWith("41")) {
            shadowOf(key.getBluetoothDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Ends the wait on connected, or on any event whose text contains FAILED; the next
        // assertion then prints the events.
        waitFor(() -> events.contains("connected") || events.toString().contains("FAILED"));
        assertTrue(events.toString(), events.contains("connected"));
        return key;
    }

    /**
     * Polls for at most 15 s, idling the main looper between checks so that posts from the SDK's
     * threads run; it fails with "timed out" once the time is up.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
