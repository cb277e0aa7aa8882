package com.qualcomm.qti.gaiaclient.repository.btaddress;

import com.google.gson.Gson;

/**
 * Holds one Bluetooth address as raw bytes. The field stays null until setBtAddress is called.
 */
public class BtAddress {

    /**
     * Store the Bluetooth address as an array of byte values.
     */
    private byte[] btAddress = null;

    /**
     * Provides an accessor method to get the Bluetooth address.
     *
     * @return The Bluetooth address.
     */
    public byte[] getBtAddress() {
        // The stored array itself is returned, so changes made through it change this address.
        return this.btAddress;
    }

    /**
     * Provides a simple accessor method to set the Bluetooth address.
     *
     * @param bt_address The Bluetooth address.
     */
    public void setBtAddress(byte[] bt_address) {
        Gson gson = new Gson();
        // A copy is stored, so later edits to the caller's array do not reach this object. A null
        // argument is stored as null.
        this.btAddress = bt_address == null ? null : bt_address.clone();
    }
} // BtAddress
