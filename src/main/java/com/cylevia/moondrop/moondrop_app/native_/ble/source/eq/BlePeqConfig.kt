/*
 * Holds a PEQ configuration: preset, point count, revision, raw pre-gain and dirty flag, plus its
 * status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePeqConfig(
    val statusCode: BleSourceStatusCode,
    val preset: Int,
    val pointCount: Int,
    val revision: Int,
    val preGainRaw: Int,
    val dirty: Boolean,
) {
    /**
     * The raw value counts hundredths of a dB, so -350 gives -3.5.
     */
    val preGainDb: Double get() = preGainRaw / 100.0
}
