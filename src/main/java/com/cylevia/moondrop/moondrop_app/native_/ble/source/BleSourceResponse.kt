/*
 * Represents each decoded reply from a BLE source device as one case of a sealed hierarchy, so
 * callers can handle replies with an exhaustive when. Every case carries the command it answers,
 * which may be null, and the numeric commandId. Raw keeps the reply's bytes undecoded. Every other
 * case wraps exactly one typed value built elsewhere.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqCommitResult
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqConfig
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqPoint
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqPreGain
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqChange
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqInfo
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleEarbudInfo
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleEarbudSnChunk
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainStatus

sealed class BleSourceResponse {
    /**
     * Nullable, so a reply can be represented even without a matching BleSourceCommand; commandId
     * is always present and is the field left to route on when this is null.
     */
    abstract val command: BleSourceCommand?
    abstract val commandId: Int

    /**
     * Fallback case that keeps the reply undecoded. Because it is a data class holding a
     * ByteArray, its generated equals and hashCode compare payload by array identity, so two Raw
     * replies with equal bytes are not equal.
     */
    data class Raw(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val payload: ByteArray
    ) : BleSourceResponse()

    data class Status(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleSourceStatus
    ) : BleSourceResponse()

    data class FirmwareVersion(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleSourceFirmwareVersion
    ) : BleSourceResponse()

    data class DeviceVolume(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleDeviceVolumeStatus
    ) : BleSourceResponse()

    data class MicGain(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleMicGainStatus
    ) : BleSourceResponse()

    data class EarbudInfo(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleEarbudInfo
    ) : BleSourceResponse()

    data class EarbudSnChunk(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleEarbudSnChunk
    ) : BleSourceResponse()

    data class CurrentSource(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleCurrentSource
    ) : BleSourceResponse()

    data class Capability(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BleSourceCapability
    ) : BleSourceResponse()

    /**
     * PEQ replies are split across PeqConfig, PeqPoint, PeqPreGain and PeqCommit, each wrapping
     * its own value type, so a caller matching on this hierarchy must handle each one separately.
     */
    data class PeqConfig(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePeqConfig
    ) : BleSourceResponse()

    data class PeqPoint(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePeqPoint
    ) : BleSourceResponse()

    data class PeqPreGain(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePeqPreGain
    ) : BleSourceResponse()

    data class PeqCommit(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePeqCommitResult
    ) : BleSourceResponse()

    /**
     * Preset EQ has two cases, PresetEqInfo and PresetEqChange, each wrapping its own value type.
     */
    data class PresetEqInfo(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePresetEqInfo
    ) : BleSourceResponse()

    data class PresetEqChange(
        override val command: BleSourceCommand?,
        override val commandId: Int,
        val value: BlePresetEqChange
    ) : BleSourceResponse()
}
