/*
 * Lists the source numbers a device reports, together with the reply's status.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

data class BleSourceCapability(
    val statusCode: BleSourceStatusCode,
    val sources: List<Int>
) {
    companion object {
        /**
         * Reserved source codes: auto-select, no signal, and unknown or invalid.
         */
        const val SOURCE_AUTO_SELECT = 0x7F
        const val SOURCE_NO_SIGNAL = 0xFE
        const val SOURCE_UNKNOWN_INVALID = 0xFF
    }
}
