/*
 * Pairs each write mode with Android's BluetoothGattCharacteristic write-type constant. getValue
 * returns the platform int, ready to set on a characteristic.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import android.bluetooth.BluetoothGattCharacteristic;

import unnamed.EnumEntries;

public enum WriteType {
    DEFAULT(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    NO_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE),
    SIGNED(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED);

    /**
     * Built once from values(), so getEntries returns the same list in declaration order: DEFAULT,
     * NO_RESPONSE, SIGNED.
     */
    private static final EnumEntries $ENTRIES = EnumEntries.of(values());

    private final int value;

    WriteType(final int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
