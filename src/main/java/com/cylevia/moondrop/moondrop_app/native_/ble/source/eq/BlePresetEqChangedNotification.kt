/*
 * Reports a preset switch as the new and previous preset numbers plus a raw reason code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

data class BlePresetEqChangedNotification(
    val currentPreset: Int,
    val previousPreset: Int,
    val reason: Int,
)
