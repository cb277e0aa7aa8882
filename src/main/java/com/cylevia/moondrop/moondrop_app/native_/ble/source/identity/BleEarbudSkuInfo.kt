/*
 * Groups color and language, each a BleEarbudInfo carrying its own status code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity

internal data class BleEarbudSkuInfo(
    val color: BleEarbudInfo,
    val language: BleEarbudInfo,
)
