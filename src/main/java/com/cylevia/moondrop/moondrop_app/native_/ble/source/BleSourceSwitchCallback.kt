/*
 * Receives either a result value or an error with optional detail text.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

interface BleSourceSwitchCallback<T> {
    fun onSuccess(value: T)
    fun onError(error: BleSourceSwitchError, detail: String? = null)
}
