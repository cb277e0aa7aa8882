// Stands in for the vendor SDK's AirohaMessageID (com.airoha.sdk.api.utils): what a device-control
// message carries.
package com.airoha.sdk.api.utils;

public enum AirohaMessageID {
    DEVICE_ROLE
}
