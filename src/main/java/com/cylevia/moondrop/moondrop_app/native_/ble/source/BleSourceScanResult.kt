/*
 * Holds one scanned device with its advertised name, signal strength, several optional identity
 * numbers and the raw manufacturer bytes.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

import android.bluetooth.BluetoothDevice

data class BleSourceScanResult(
    val device: BluetoothDevice,
    val name: String?,
    val rssi: Int,
    val companyId: Int?,
    val protocolId: Int?,
    val protocolVersion: Int?,
    val productId: Int?,
    val classicAddressHash: Long?,
    val rawManufacturerData: ByteArray?
)
