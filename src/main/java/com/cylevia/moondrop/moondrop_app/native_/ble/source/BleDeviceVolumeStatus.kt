/*
 * Pairs a reported volume value with the reply's status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

data class BleDeviceVolumeStatus(
    val statusCode: BleSourceStatusCode,
    val volume: Int
)
