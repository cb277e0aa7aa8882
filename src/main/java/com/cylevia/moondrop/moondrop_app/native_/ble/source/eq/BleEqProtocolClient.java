/*
 * Builds and sends the PEQ and preset-EQ requests to a connected source device, and hands each
 * typed reply back to the caller. Each public method checks its arguments, packs them into a
 * payload and passes it to executeTyped with a command constant and a static extractor. The
 * extractor unwraps only the matching BleSourceResponse subtype and returns null for any other. If
 * an argument is out of range, the method logs a warning and returns without sending anything or
 * invoking the callback, so callers get no reply for rejected input.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolBytesKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutor;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutorKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceCommand;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceResponse;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchCallback;

import unnamed.ByteArrays;
import unnamed.Log2;

/**
 * Typed PEQ and preset-EQ commands. Frequency is in Hz, Q in 0.001 units,
 * and preGain in 0.01 dB.
 */
public final class BleEqProtocolClient {

    /**
     * Number of PEQ points; getPoint and setPoint accept indices 0..31 only.
     */
    public static final int POINT_COUNT = 32;
    /**
     * Sent as the first byte of every setPreGain payload; the caller cannot choose the preset that
     * gets the pre-gain.
     */
    public static final int USER_PEQ_PRESET = 7;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Shared by every request; each call is handed to executeTyped together with the extractor
     * that matches the expected reply.
     */
    private final BleProtocolCommandExecutor executor;

    public BleEqProtocolClient(BleProtocolCommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Sends an empty payload; the reply is expected to be a PeqConfig response.
     */
    public void getConfig(BleSourceSwitchCallback<BlePeqConfig> callback) {
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.GET_PEQ_CONFIG,
            new byte[0],
            callback,
            BleEqProtocolClient::extractConfig
        );
    }

    /**
     * The index goes out as a single byte, and the range check keeps it below POINT_COUNT before
     * the cast.
     */
    public void getPoint(int index, BleSourceSwitchCallback<BlePeqPoint> callback) {
        if (index < 0 || index >= POINT_COUNT) {
            Log2.w("PEQ point index must be 0..31");
            return;
        }
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.GET_PEQ_POINT,
            new byte[] {(byte) index},
            callback,
            BleEqProtocolClient::extractPoint
        );
    }

    /**
     * Runs the checks in the order index, frequency, gain, Q, filter, and stops at the first one
     * that fails.
     */
    public void setPoint(
        int index,
        int frequencyHz,
        int gainDbX100,
        int qMilli,
        int filter,
        BleSourceSwitchCallback<BlePeqPoint> callback
    ) {
        if (index < 0 || index >= POINT_COUNT) {
            Log2.w("PEQ point index must be 0..31");
            return;
        }
        if (frequencyHz < 20 || frequencyHz > 20000) {
            Log2.w("PEQ frequency must be 20..20000 Hz");
            return;
        }
        // Gain in 0.01 dB must fit a signed 16-bit value, for example -250 for -2.5 dB, because it
        // is encoded with the I16 encoder.
        if (gainDbX100 < Short.MIN_VALUE || gainDbX100 > Short.MAX_VALUE) {
            Log2.w("PEQ gain must fit signed 16-bit");
            return;
        }
        // Q in 0.001 units must not be zero and must fit unsigned 16 bits, so 707 means Q 0.707.
        if (qMilli < 1 || qMilli > 0xFFFF) {
            Log2.w("PEQ Q must be 1..65535 (0.001)");
            return;
        }
        // The accepted range 0..7 is the same as the ids of the named BlePeqFilter values; UNKNOWN
        // is never sent.
        if (filter < 0 || filter > 7) {
            Log2.w("PEQ filter must be 0..7");
            return;
        }
        // The payload order is index byte, frequency (U16), gain (I16), Q (U16), then filter byte.
        // The nested concat calls add the fields from the innermost call outward, so that order is
        // kept.
        byte[] payload = ByteArrays.concat(
            ByteArrays.concat(
                ByteArrays.concat(
                    ByteArrays.concat(
                        new byte[] {(byte) index},
                        BleProtocolBytesKt.encodeU16LittleEndian(frequencyHz)),
                    BleProtocolBytesKt.encodeI16LittleEndian(gainDbX100)),
                BleProtocolBytesKt.encodeU16LittleEndian(qMilli)),
            new byte[] {(byte) filter}
        );
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.SET_PEQ_POINT,
            payload,
            callback,
            BleEqProtocolClient::extractSetPoint
        );
    }

    /**
     * The range -12800..12799 is -128.00 dB up to 127.99 dB; a value of 12800 is rejected.
     */
    public void setPreGain(int gainDbX100, BleSourceSwitchCallback<BlePeqPreGain> callback) {
        if (gainDbX100 < -12800 || gainDbX100 >= 12800) {
            Log2.w("PEQ preGain must be -12800..12799 (0.01 dB)");
            return;
        }
        // The payload is the fixed preset byte followed by the signed 16-bit gain.
        byte[] payload = ByteArrays.concat(new byte[] {USER_PEQ_PRESET}, BleProtocolBytesKt.encodeI16LittleEndian(gainDbX100));
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.SET_PEQ_PREGAIN,
            payload,
            callback,
            BleEqProtocolClient::extractPreGain
        );
    }

    /**
     * The action must be 0, 1 or 2. The revision must fit unsigned 16 bits and is sent after the
     * action byte.
     */
    public void commit(int action, int revision, BleSourceSwitchCallback<BlePeqCommitResult> callback) {
        if (action < 0 || action >= 3) {
            Log2.w("PEQ commit action must be 0..2");
            return;
        }
        if (revision < 0 || revision > 0xFFFF) {
            Log2.w("PEQ revision must be 0..65535");
            return;
        }
        byte[] payload = ByteArrays.concat(new byte[] {(byte) action}, BleProtocolBytesKt.encodeU16LittleEndian(revision));
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.COMMIT_PEQ,
            payload,
            callback,
            BleEqProtocolClient::extractCommit
        );
    }

    public void getPreset(BleSourceSwitchCallback<BlePresetEqInfo> callback) {
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.GET_PRESET_EQ,
            new byte[0],
            callback,
            BleEqProtocolClient::extractPresetInfo
        );
    }

    /**
     * The preset id must be 0..7 and is sent as one byte.
     */
    public void setPreset(int presetId, BleSourceSwitchCallback<BlePresetEqChange> callback) {
        if (presetId < 0 || presetId >= 8) {
            Log2.w("Preset index must be 0..7");
            return;
        }
        BleProtocolCommandExecutorKt.executeTyped(
            executor,
            BleSourceCommand.SET_PRESET_EQ,
            new byte[] {(byte) presetId},
            callback,
            BleEqProtocolClient::extractPresetChange
        );
    }

    private static BlePeqConfig extractConfig(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PeqConfig) {
            return ((BleSourceResponse.PeqConfig) response).getValue();
        }
        return null;
    }

    private static BlePeqPoint extractPoint(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PeqPoint) {
            return ((BleSourceResponse.PeqPoint) response).getValue();
        }
        return null;
    }

    /**
     * Unwraps the same PeqPoint response as extractPoint, so a set request is answered with the
     * point's state.
     */
    private static BlePeqPoint extractSetPoint(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PeqPoint) {
            return ((BleSourceResponse.PeqPoint) response).getValue();
        }
        return null;
    }

    private static BlePeqPreGain extractPreGain(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PeqPreGain) {
            return ((BleSourceResponse.PeqPreGain) response).getValue();
        }
        return null;
    }

    private static BlePeqCommitResult extractCommit(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PeqCommit) {
            return ((BleSourceResponse.PeqCommit) response).getValue();
        }
        return null;
    }

    private static BlePresetEqInfo extractPresetInfo(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PresetEqInfo) {
            return ((BleSourceResponse.PresetEqInfo) response).getValue();
        }
        return null;
    }

    private static BlePresetEqChange extractPresetChange(BleSourceResponse response) {
        if (response instanceof BleSourceResponse.PresetEqChange) {
            return ((BleSourceResponse.PresetEqChange) response).getValue();
        }
        return null;
    }
}
