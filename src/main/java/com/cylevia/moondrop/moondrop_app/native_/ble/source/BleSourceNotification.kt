/*
 * Describes one notification from a BLE source. It keeps the decoded id, which is null when the id
 * is unrecognised, and always keeps the raw id. It also carries an optional status, optional typed
 * payloads for preset EQ changes, PEQ commits and mic gain changes, and the raw payload bytes.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqCommittedNotification
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqChangedNotification
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainChangedNotification

data class BleSourceNotification(
    val notificationId: BleSourceNotificationId?,
    val rawNotificationId: Int,
    val status: BleSourceStatusCode?,
    val presetEqChanged: BlePresetEqChangedNotification?,
    val peqCommitted: BlePeqCommittedNotification?,
    val micGainChanged: BleMicGainChangedNotification?,
    val rawPayload: ByteArray
)
