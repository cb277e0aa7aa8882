/*
 * Keys for the device details, running from GAIA_VERSION through TWS_CONNECTION_STATUS in
 * declaration order.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum DeviceInfo {
    GAIA_VERSION, APPLICATION_VERSION, VARIANT_NAME, SERIAL_NUMBER, USER_FEATURES, CHARGER_STATUS, SYSTEM_INFORMATION, CROSS_UPDATE_REQUIRED, EARBUD_COLOR, EARBUD_LANG, EARBUD_SN_L, EARBUD_SN_R, TWS_CONNECTION_STATUS
}
