// Stands in for the vendor SDK's DeviceType (com.airoha.sdk.api.utils): the kind of device a link
// goes to.
package com.airoha.sdk.api.utils;

public enum DeviceType {
    EARBUDS
}
