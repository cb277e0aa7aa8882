/*
 * Carries the status code of a PEQ commit with the revision, active preset and dirty flag that
 * result.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode

data class BlePeqCommitResult(
    val statusCode: BleSourceStatusCode,
    val revision: Int,
    val activePreset: Int,
    val dirty: Boolean,
)
