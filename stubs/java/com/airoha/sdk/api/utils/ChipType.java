// Stands in for the vendor SDK's ChipType (com.airoha.sdk.api.utils): the chip family of a device.
package com.airoha.sdk.api.utils;

public enum ChipType {
    UNKNOWN,
    AB157x_DUAL,
    AB158x_DUAL
}
