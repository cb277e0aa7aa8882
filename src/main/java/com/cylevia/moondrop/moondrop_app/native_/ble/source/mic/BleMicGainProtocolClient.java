/*
 * Reads and sets the microphone gain through a command executor. Both calls give their callback
 * the same status object, taken from a MicGain response. set checks the requested gain against a
 * fixed range before sending anything, and does not call the callback when that check fails.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.mic;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolBytesKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutor;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutorKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceCommand;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceResponse;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchCallback;

import java.util.Objects;

import unnamed.Log2;

public final class BleMicGainProtocolClient {
    /**
     * Used for both the get and the set command.
     */
    private final BleProtocolCommandExecutor executor;

    public BleMicGainProtocolClient(@NonNull BleProtocolCommandExecutor executor) {
        this.executor = Objects.requireNonNull(executor);
    }

    public void get(@NonNull BleSourceSwitchCallback<BleMicGainStatus> callback) {
        Objects.requireNonNull(callback);
        // The get request carries no arguments, so its payload is empty.
        BleProtocolCommandExecutorKt.executeTyped(
                executor,
                BleSourceCommand.GET_MIC_GAIN,
                new byte[]{},
                callback,
                (BleSourceResponse response) -> extractGetResult(response)
        );
    }

    /**
     * The gain is in tenths of a decibel, so the accepted range -1280..1280 means -128.0 to +128.0
     * dB.
     */
    public void set(int gainTenthDecibel, @NonNull BleSourceSwitchCallback<BleMicGainStatus> callback) {
        Objects.requireNonNull(callback);
        if (gainTenthDecibel < -1280 || gainTenthDecibel > 1280) {
            Log2.fail("Mic gain must be -1280..1280 (0.1 dB)");
            // Returning here means no command is sent and the callback is never invoked.
            return;
        }
        // The gain goes through encodeI16LittleEndian to form the payload. The whole accepted
        // range fits in a signed 16-bit value.
        BleProtocolCommandExecutorKt.executeTyped(
                executor,
                BleSourceCommand.SET_MIC_GAIN,
                BleProtocolBytesKt.encodeI16LittleEndian(gainTenthDecibel),
                callback,
                (BleSourceResponse response) -> extractSetResult(response)
        );
    }

    /**
     * Returns null unless the response is the MicGain subtype.
     */
    private static BleMicGainStatus extractGetResult(@NonNull BleSourceResponse response) {
        Objects.requireNonNull(response);
        BleSourceResponse.MicGain micGain = null;
        if (response instanceof BleSourceResponse.MicGain) {
            micGain = (BleSourceResponse.MicGain) response;
        }
        if (micGain != null) {
            return micGain.getValue();
        }
        return null;
    }

    /**
     * Same logic as extractGetResult. A set request is answered with a full MicGain status.
     */
    private static BleMicGainStatus extractSetResult(@NonNull BleSourceResponse response) {
        Objects.requireNonNull(response);
        BleSourceResponse.MicGain micGain = null;
        if (response instanceof BleSourceResponse.MicGain) {
            micGain = (BleSourceResponse.MicGain) response;
        }
        if (micGain != null) {
            return micGain.getValue();
        }
        return null;
    }
}
