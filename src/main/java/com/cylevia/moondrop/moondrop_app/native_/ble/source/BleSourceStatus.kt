/*
 * Wraps a status code; only OK counts as a stable success.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

data class BleSourceStatus(
    val statusCode: BleSourceStatusCode
) {
    val isStableSuccess: Boolean
        get() = statusCode == BleSourceStatusCode.OK
}
