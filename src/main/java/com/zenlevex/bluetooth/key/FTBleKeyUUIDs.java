/*
 * Holds the GATT UUID sets for several Bluetooth LE key variants and picks one set once a device's
 * services are known. configUUIDs walks the discovered services in list order. On the first
 * service whose UUID matches the C4, new C3, ICBC or FT standard service, it copies that variant's
 * service, write and notify characteristic UUIDs into the shared static fields for other code to
 * read. The FIDO set and FT_SERVICE_UUIDs are never checked by configUUIDs.
 */
package com.zenlevex.bluetooth.key;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

public class FTBleKeyUUIDs {

	/**
	 * These three are static and shared by every caller. They stay null until configUUIDs first
	 * succeeds, and after that they keep the values from the most recent successful call.
	 */
	public static UUID serviceUUID;
	public static UUID writeCharUUID, notifyCharUUID;
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
	 * turn notifications on, so every variant below uses the same value.
	 */
	public static UUID notifyDescUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


	// 新版C3的UUID
	public static final UUID NEW_C3_SERVICE = UUID.fromString("46540001-0001-00c3-0000-465453414645");
	public static final UUID NEW_C3_CHAR_WRITE = UUID.fromString("46540002-0001-00c3-0000-465453414645");
	public static final UUID NEW_C3_CHAR_NOTIF = UUID.fromString("46540003-0001-00c3-0000-465453414645");
	public static final UUID NEW_C3_DESC_NOTIF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// C4的UUID
	public static final UUID C4_SERVICE = UUID.fromString("46540001-0001-00c4-0000-465453414645");
	public static final UUID C4_CHAR_WRITE = UUID.fromString("46540002-0001-00c4-0000-465453414645");
	public static final UUID C4_CHAR_NOTIF = UUID.fromString("46540003-0001-00c4-0000-465453414645");
	public static final UUID C4_DESC_NOTIF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// ICBC版C3的UUID
	public static final UUID ICBC_SERVICE = UUID.fromString("46540001-0001-00c3-0001-465453414645");
	public static final UUID ICBC_CHAR_WRITE = UUID.fromString("46540002-0001-00c3-0001-465453414645");
	public static final UUID ICBC_CHAR_NOTIF = UUID.fromString("46540003-0001-00c3-0001-465453414645");
	public static final UUID ICBC_DESC_NOTIF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// FT标准服务的UUID
	public static final UUID FT_SERVICE = UUID.fromString("48eb9001-f352-5fa0-9b06-8fcaa22602cf");
	public static final UUID FT_CHAR_WRITE = UUID.fromString("48eb9002-f352-5fa0-9b06-8fcaa22602cf");
	public static final UUID FT_CHAR_NOTIF = UUID.fromString("48eb9003-f352-5fa0-9b06-8fcaa22602cf");
	public static final UUID FT_DESC_NOTIF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// Fido U2F的 UUID
	public static final UUID FIDO_SERVICE = UUID.fromString("0000FFFD-0000-1000-8000-00805f9b34fb");
	public static final UUID FIDO_CHAR_WRITE = UUID.fromString("F1D0FFF1-DEAA-ECEE-B42F-C9BA7ED623BB");
	public static final UUID FIDO_CHAR_NOTIF = UUID.fromString("F1D0FFF2-DEAA-ECEE-B42F-C9BA7ED623BB");
	public static final UUID FIDO_DESC_NOTIF = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


	/**
	 * ICBC、C4、新版C3的服务UUID
	 */
	public static UUID[] FT_SERVICE_UUIDs = new UUID[]{//
			ICBC_SERVICE, //
			C4_SERVICE, //
			NEW_C3_SERVICE
	};


	/**
	 * Returns true and fills the static UUID fields when a known service is found. Returns false
	 * when none is found, and it never clears the values set by an earlier call.
	 */
	@SuppressLint("NewApi")
	public static boolean configUUIDs(List<BluetoothGattService> bluetoothGattServices)//
	{

		// A null list returns false without touching the static fields.
		if (bluetoothGattServices == null)
		{
			return false;
		}
		// The list order decides which variant is picked. For example, with services [generic
		// access, ICBC, C4], the ICBC entry is reached first, so the ICBC set is stored and C4 is
		// never examined.
		for (BluetoothGattService service:bluetoothGattServices)
		{
			if (service.getUuid().equals(C4_SERVICE))
			{
				serviceUUID = C4_SERVICE;
				writeCharUUID = C4_CHAR_WRITE;
				notifyCharUUID = C4_CHAR_NOTIF;
				return true;
			}
			else if (service.getUuid().equals(NEW_C3_SERVICE))
			{
				serviceUUID = NEW_C3_SERVICE;
				writeCharUUID = NEW_C3_CHAR_WRITE;
				notifyCharUUID = NEW_C3_CHAR_NOTIF;
				return true;
			}
			else if (service.getUuid().equals(ICBC_SERVICE))
			{
				serviceUUID = ICBC_SERVICE;
				writeCharUUID = ICBC_CHAR_WRITE;
				notifyCharUUID = ICBC_CHAR_NOTIF;
				return true;
			}
			else if (service.getUuid().equals(FT_SERVICE))
			{
				serviceUUID = FT_SERVICE;
				writeCharUUID = FT_CHAR_WRITE;
				notifyCharUUID = FT_CHAR_NOTIF;
				return true;
			}
		}
		// No known service was found, so any values left by an earlier successful call remain in
		// place.
		return false;
	}


}
