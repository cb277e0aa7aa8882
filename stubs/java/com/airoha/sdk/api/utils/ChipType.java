// Stands in for the vendor SDK's ChipType (com.airoha.sdk.api.utils): the chip family of a device.
package com.airoha.sdk.api.utils;

public enum ChipType {
    UNKNOWN,
    AB1568_V3,
    AB1565_DUAL_V3,
    AB1568_DUAL_V3,
    AB158x,
    AB158x_DUAL,
    AB157x,
    AB157x_DUAL,
    AB159x
}
