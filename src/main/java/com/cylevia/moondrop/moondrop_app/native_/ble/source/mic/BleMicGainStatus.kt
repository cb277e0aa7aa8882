/*
 * Pairs a status code with four raw values, each also readable in dB.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.mic

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BleMicGainStatus(
    val statusCode: BleSourceStatusCode,
    val currentRaw: Int,
    val minRaw: Int,
    val maxRaw: Int,
    val stepRaw: Int,
) {
    /**
     * Each dB value is its raw value divided by 10.0, so currentRaw 35 gives 3.5.
     */
    val currentDb: Double
        get() = currentRaw / 10.0
    val minDb: Double
        get() = minRaw / 10.0
    val maxDb: Double
        get() = maxRaw / 10.0
    val stepDb: Double
        get() = stepRaw / 10.0
}
