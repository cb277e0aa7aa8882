/*
 * Holds a single constant, BT_ADDRESS_DATA, which keys the BT address data.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum BtAddressInfo {
    BT_ADDRESS_DATA;

}
