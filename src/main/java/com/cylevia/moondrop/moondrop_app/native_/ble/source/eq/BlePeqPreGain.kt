/*
 * Wraps only the status code returned for a PEQ pre-gain operation.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePeqPreGain(
    val statusCode: BleSourceStatusCode,
)
