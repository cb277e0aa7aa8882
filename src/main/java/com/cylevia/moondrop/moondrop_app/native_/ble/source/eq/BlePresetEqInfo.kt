/*
 * Carries a status code with the current preset, the number of presets and the editablePreset
 * value.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePresetEqInfo(
    val statusCode: BleSourceStatusCode,
    val currentPreset: Int,
    val presetCount: Int,
    val editablePreset: Int,
)
