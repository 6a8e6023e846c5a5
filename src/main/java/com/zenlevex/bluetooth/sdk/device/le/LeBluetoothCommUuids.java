/*
 * Holds the seven UUIDs that LeBluetoothCommunicate needs to reach a BLE peer: a service and
 * characteristic each for writing, reading and notifications, plus the descriptor written to
 * switch notifications on. Values come in either as UUID objects or as text parsed with
 * UUID.fromString. The communicator reads them through the getters each time it sends or enables
 * notifications, so a value changed through a setter takes effect on the next such call.
 */
package com.zenlevex.bluetooth.sdk.device.le;

import java.util.UUID;

/**
 * ble 通信uuid
 */

public class LeBluetoothCommUuids {
    /**
     * Writes and notifications have separate service fields, so the two may live in different GATT
     * services on the peer.
     */
    private UUID writeService;
    private UUID readService;
    private UUID notifyService;
    private UUID writeCharacteristic;
    private UUID readCharacteristic;
    private UUID notifyCharacteristic;
    private UUID notifyDescriptors;

    public UUID getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public UUID getNotifyDescriptors() {
        return notifyDescriptors;
    }

    public UUID getNotifyService() {
        return notifyService;
    }

    public UUID getReadCharacteristic() {
        return readCharacteristic;
    }

    public UUID getReadService() {
        return readService;
    }

    public UUID getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public UUID getWriteService() {
        return writeService;
    }

    /**
     * Each String setter parses with UUID.fromString, which throws on text not in the 8-4-4-4-12
     * hex form; the old value is then kept.
     */
    public void setNotifyCharacteristic(String uuid) {
        this.notifyCharacteristic = UUID.fromString(uuid);
    }

    public void setNotifyDescriptors(String uuid) {
        this.notifyDescriptors = UUID.fromString(uuid);
    }

    public void setNotifyService(String uuid) {
        this.notifyService = UUID.fromString(uuid);
    }

    public void setReadCharacteristic(String uuid) {
        this.readCharacteristic = UUID.fromString(uuid);
    }

    public void setReadService(String uuid) {
        this.readService = UUID.fromString(uuid);
    }

    public void setWriteCharacteristic(String uuid) {
        this.writeCharacteristic = UUID.fromString(uuid);
    }

    public void setWriteService(String uuid) {
        this.writeService = UUID.fromString(uuid);
    }

    /**
     * Stores the given objects as they are, with no checks, so a null here stays null until a
     * setter replaces it.
     */
    public LeBluetoothCommUuids(UUID writeServiceUuid, UUID readServiceUuid, UUID notifyServiceUuid, UUID writeCharacteristicUuid, UUID readCharacteristicUuid, UUID notifyCharacteristicUuid, UUID notifyDescriptorsUuid) {
        this.writeService = writeServiceUuid;
        this.readService = readServiceUuid;
        this.notifyService = notifyServiceUuid;
        this.writeCharacteristic = writeCharacteristicUuid;
        this.readCharacteristic = readCharacteristicUuid;
        this.notifyCharacteristic = notifyCharacteristicUuid;
        this.notifyDescriptors = notifyDescriptorsUuid;
    }

    /**
     * Parses the seven strings in parameter order; if any one is malformed the constructor throws
     * and no object is made.
     */
    public LeBluetoothCommUuids(String writeServiceUuid, String readServiceUuid, String notifyServiceUuid, String writeCharacteristicUuid, String readCharacteristicUuid, String notifyCharacteristicUuid, String notifyDescriptorsUuid) {
        this.writeService = UUID.fromString(writeServiceUuid);
        this.readService = UUID.fromString(readServiceUuid);
        this.notifyService = UUID.fromString(notifyServiceUuid);
        this.writeCharacteristic = UUID.fromString(writeCharacteristicUuid);
        this.readCharacteristic = UUID.fromString(readCharacteristicUuid);
        this.notifyCharacteristic = UUID.fromString(notifyCharacteristicUuid);
        this.notifyDescriptors = UUID.fromString(notifyDescriptorsUuid);
    }
}
