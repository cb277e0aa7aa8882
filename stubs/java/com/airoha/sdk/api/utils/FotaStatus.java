// Stands in for the vendor SDK's FotaStatus (com.airoha.sdk.api.utils): the state of a firmware
// update; its constant names reach Flutter as syncAirohaStatus.
package com.airoha.sdk.api.utils;

public enum FotaStatus {
    STATUS_STARTED,
    STATUS_SUCCEED,
    STATUS_REBOOT,
    FOTA_START_FAIL,
    EXCEPTION
}
