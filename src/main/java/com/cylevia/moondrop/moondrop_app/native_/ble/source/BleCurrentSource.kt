/*
 * Pairs a reported input source number with the reply's status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

data class BleCurrentSource(
    val statusCode: BleSourceStatusCode,
    val source: Int
)
