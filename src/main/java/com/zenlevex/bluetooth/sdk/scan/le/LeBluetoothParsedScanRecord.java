package com.zenlevex.bluetooth.sdk.scan.le;

import android.os.ParcelUuid;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * <pre>
 *     desc   : BLE设备广播包解析
 *              The raw advertisement (plus scan response) is a run of AD structures: one length byte
 *              that counts the type byte and the data, one type byte, then the data. A length of 0
 *              ends the significant part; the zero padding after it is ignored.
 * </pre>
 */
public final class LeBluetoothParsedScanRecord {

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * 16- and 32-bit UUIDs stand for 0000xxxx-0000-1000-8000-00805F9B34FB / xxxxxxxx-0000-...
     */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x00001000L;

    private final String deviceName;
    private final List<ParcelUuid> serviceUuids;
    private final Map<Integer, byte[]> manufacturerSpecificData;

    private LeBluetoothParsedScanRecord(String deviceName, List<ParcelUuid> serviceUuids,
                                        Map<Integer, byte[]> manufacturerSpecificData) {
        this.deviceName = deviceName;
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * 解析广播包
     *
     * @param scanRecord 广播包原始数据
     * @return null when the bytes are null or an AD structure runs past the end or is malformed
     */
    public static LeBluetoothParsedScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        String shortName = null;
        String completeName = null;
        List<ParcelUuid> uuids = new ArrayList<>();
        Map<Integer, byte[]> manuData = new HashMap<>();

        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos++] & 0xFF;
            if (length == 0) {
                break;
            }
            // The length byte counts the type byte, so the data is length - 1 bytes.
            if (pos + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[pos] & 0xFF;
            int dataPos = pos + 1;
            int dataLen = length - 1;

            switch (type) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    if (!parseUuids(scanRecord, dataPos, dataLen, 2, uuids)) {
                        return null;
                    }
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    if (!parseUuids(scanRecord, dataPos, dataLen, 4, uuids)) {
                        return null;
                    }
                    break;
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    if (!parseUuids(scanRecord, dataPos, dataLen, 16, uuids)) {
                        return null;
                    }
                    break;
                case DATA_TYPE_LOCAL_NAME_SHORT:
                    shortName = new String(scanRecord, dataPos, dataLen, Charset.forName("UTF-8"));
                    break;
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    completeName = new String(scanRecord, dataPos, dataLen, Charset.forName("UTF-8"));
                    break;
                case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                    // The first two bytes are the company id, little-endian; the rest is its data.
                    if (dataLen < 2) {
                        return null;
                    }
                    int manufacturerId = ((scanRecord[dataPos + 1] & 0xFF) << 8) | (scanRecord[dataPos] & 0xFF);
                    byte[] data = new byte[dataLen - 2];
                    System.arraycopy(scanRecord, dataPos + 2, data, 0, data.length);
                    manuData.put(manufacturerId, data);
                    break;
                default:
                    // Other AD types are not needed by the scan filters.
                    break;
            }
            pos += length;
        }

        // The complete name wins over the shortened one, whichever comes first.
        String name = completeName != null ? completeName : shortName;
        return new LeBluetoothParsedScanRecord(name, uuids.isEmpty() ? null : uuids, manuData);
    }

    /**
     * Appends each little-endian UUID of uuidSize bytes; false when dataLen is not a multiple of it.
     */
    private static boolean parseUuids(byte[] src, int dataPos, int dataLen, int uuidSize,
                                      List<ParcelUuid> out) {
        if (dataLen % uuidSize != 0) {
            return false;
        }
        for (int p = dataPos; p < dataPos + dataLen; p += uuidSize) {
            out.add(new ParcelUuid(toUuid(src, p, uuidSize)));
        }
        return true;
    }

    private static UUID toUuid(byte[] src, int pos, int uuidSize) {
        if (uuidSize == 16) {
            long lsb = 0;
            long msb = 0;
            // Byte 0 is the least significant byte of the whole 128-bit value.
            for (int i = 7; i >= 0; i--) {
                lsb = (lsb << 8) | (src[pos + i] & 0xFF);
            }
            for (int i = 15; i >= 8; i--) {
                msb = (msb << 8) | (src[pos + i] & 0xFF);
            }
            return new UUID(msb, lsb);
        }
        long shortUuid = 0;
        for (int i = uuidSize - 1; i >= 0; i--) {
            shortUuid = (shortUuid << 8) | (src[pos + i] & 0xFF);
        }
        return new UUID((shortUuid << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    /**
     * 返回广播包中的设备名称，没有时返回null
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 返回指定厂商编码的厂商数据（不含厂商编码），没有时返回null
     */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    /**
     * 返回广播包中的服务UUID，没有时返回null
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }
}
