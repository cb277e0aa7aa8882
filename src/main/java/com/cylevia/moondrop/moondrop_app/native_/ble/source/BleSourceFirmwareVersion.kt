/*
 * Holds the three firmware version parts and the reply status.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

data class BleSourceFirmwareVersion(
    val statusCode: BleSourceStatusCode,
    val major: Int,
    val minor: Int,
    val patch: Int
) {
    /**
     * For example, parts 1, 2 and 3 give "1.2.3".
     */
    val versionName: String
        get() = "$major.$minor.$patch"
}
