/*
 * Holds the revision and active preset reported when a PEQ commit is announced, with no status
 * code.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

data class BlePeqCommittedNotification(
    val revision: Int,
    val activePreset: Int,
)
