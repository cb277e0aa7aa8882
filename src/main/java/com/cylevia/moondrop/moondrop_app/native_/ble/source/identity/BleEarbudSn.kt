package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

/**
 * Equality compares bytes by reference, not content. Without a zero byte, the whole array forms
 * the serial.
 */
internal data class BleEarbudSn(
    val statusCode: BleSourceStatusCode,
    val totalLength: Int,
    val bytes: ByteArray,
) {
    // Serial number text ends at the first zero byte.
    val value: String
        get() = bytes.takeWhile { it != 0.toByte() }.toByteArray().toString(Charsets.UTF_8)
}
