/*
 * Carries raw current, min, max and step values without a status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.mic

data class BleMicGainChangedNotification(
    val currentRaw: Int,
    val minRaw: Int,
    val maxRaw: Int,
    val stepRaw: Int,
)
