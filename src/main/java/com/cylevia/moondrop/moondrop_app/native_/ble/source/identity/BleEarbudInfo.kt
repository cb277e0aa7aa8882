/*
 * Holds one integer value together with a status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BleEarbudInfo(
    val statusCode: BleSourceStatusCode,
    val value: Int,
)
