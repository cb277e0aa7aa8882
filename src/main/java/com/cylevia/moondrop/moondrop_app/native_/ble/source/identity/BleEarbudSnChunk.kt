/*
 * Holds status, totalLength, offset and bytes as given; data-class equals compares bytes by
 * reference.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BleEarbudSnChunk(
    val statusCode: BleSourceStatusCode,
    val totalLength: Int,
    val offset: Int,
    val bytes: ByteArray,
)
