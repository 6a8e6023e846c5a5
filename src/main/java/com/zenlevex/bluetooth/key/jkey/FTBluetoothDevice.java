/*
 * Wraps a platform BluetoothDevice with its scan details (type, RSSI, advertised name, UUID and
 * manufacturer data) in an immutable value that can be passed between components as a Parcelable.
 * New instances come from Builder, which calls the private constructor. CREATOR rebuilds instances
 * from a Parcel filled by writeToParcel. Identity rests on the wrapped device alone.
 */
package com.zenlevex.bluetooth.key.jkey;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class FTBluetoothDevice implements Parcelable {

    private final BluetoothDevice bluetoothDevice;
    private final int devType;
    private final int devRssi;
    private final String radioDevName;
    private final String radioDevUUID;
    private final String radioManufacturerData;

    public static final Parcelable.Creator<FTBluetoothDevice> CREATOR =
            new Parcelable.Creator<FTBluetoothDevice>() {
        @Override
        public FTBluetoothDevice createFromParcel(Parcel in) {
            return new FTBluetoothDevice(in);
        }

        @Override
        public FTBluetoothDevice[] newArray(int size) {
            return new FTBluetoothDevice[size];
        }
    };

    /**
     * Two wrappers of the same device are equal even when RSSI or other scan fields differ, so a
     * set or map keeps one entry per device. hashCode below delegates the same way to stay
     * consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FTBluetoothDevice) {
            return this.bluetoothDevice.equals(
                    ((FTBluetoothDevice) obj).getBluetoothDevice());
        }
        return false;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getDevRssi() {
        return devRssi;
    }

    public int getDevType() {
        return devType;
    }

    public String getRadioDevName() {
        return radioDevName;
    }

    public String getRadioManufacturerData() {
        return radioManufacturerData;
    }

    public String getRadioUUID() {
        return radioDevUUID;
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.hashCode();
    }

    /**
     * Prefers the name the device itself reports; when that is null or empty it falls back to the
     * advertised name, and the result is that name, a newline, then the hardware address.
     */
    @Override
    public String toString() {
        String name = bluetoothDevice.getName();
        if (TextUtils.isEmpty(name)) {
            name = getRadioDevName();
        }
        return name + "\n" + bluetoothDevice.getAddress();
    }

    /**
     * No file descriptors are written, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor exactly: device, type, RSSI,
     * then the three strings. Changing either side alone would swap values on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(devType);
        dest.writeInt(devRssi);
        dest.writeString(radioDevName);
        dest.writeString(radioDevUUID);
        dest.writeString(radioManufacturerData);
    }

    /**
     * Parameter order differs from the field and parcel order, since RSSI comes after the UUID, so
     * arguments must be passed by position with care.
     */
    private FTBluetoothDevice(BluetoothDevice bluetoothDevice, int devType, String radioDevName,
            String radioDevUUID, int devRssi, String radioManufacturerData) {
        this.bluetoothDevice = bluetoothDevice;
        this.devType = devType;
        this.radioDevName = radioDevName;
        this.radioDevUUID = radioDevUUID;
        this.devRssi = devRssi;
        this.radioManufacturerData = radioManufacturerData;
    }

    protected FTBluetoothDevice(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.devType = in.readInt();
        this.devRssi = in.readInt();
        this.radioDevName = in.readString();
        this.radioDevUUID = in.readString();
        this.radioManufacturerData = in.readString();
    }

    /**
     * Fields left unset keep Java defaults (0 for type and RSSI, null for the strings), and these
     * pass unchanged into the built object and its parcel.
     */
    public static final class Builder {
        private BluetoothDevice mBluetoothDevice;
        private int mDevType;
        private int mDevRssi;
        private String mRadioDevName;
        private String mRadioDevUUID;
        private String mRadioManufacturerData;

        public Builder(BluetoothDevice bluetoothDevice) {
            this.mBluetoothDevice = bluetoothDevice;
        }

        public FTBluetoothDevice build() {
            return new FTBluetoothDevice(mBluetoothDevice, mDevType, mRadioDevName, mRadioDevUUID,
                    mDevRssi, mRadioManufacturerData);
        }

        public Builder setDevRssi(int rssi) {
            this.mDevRssi = rssi;
            return this;
        }

        public Builder setDevType(int type) {
            this.mDevType = type;
            return this;
        }

        public Builder setRadioDevName(String name) {
            this.mRadioDevName = name;
            return this;
        }

        public Builder setRadioDevUUID(String uuid) {
            this.mRadioDevUUID = uuid;
            return this;
        }

        public Builder setRadioManufacturerData(String data) {
            this.mRadioManufacturerData = data;
            return this;
        }
    }
}
