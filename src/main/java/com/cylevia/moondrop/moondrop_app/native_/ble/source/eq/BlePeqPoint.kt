/*
 * Describes one PEQ point by index, frequency, raw gain, raw Q and filter, with its status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePeqPoint(
    val statusCode: BleSourceStatusCode,
    val pointIndex: Int,
    val frequencyHz: Int,
    val gainRaw: Int,
    val qRaw: Int,
    val filter: BlePeqFilter,
) {
    /**
     * The raw gain counts hundredths of a dB, so 250 gives 2.5.
     */
    val gainDb: Double get() = gainRaw / 100.0
    /**
     * The raw Q counts thousandths, so 707 gives 0.707.
     */
    val q: Double get() = qRaw / 1000.0
}
