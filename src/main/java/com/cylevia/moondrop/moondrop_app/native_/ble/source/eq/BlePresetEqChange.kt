/*
 * Wraps only the status code returned for a preset EQ change.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePresetEqChange(
    val statusCode: BleSourceStatusCode,
)
