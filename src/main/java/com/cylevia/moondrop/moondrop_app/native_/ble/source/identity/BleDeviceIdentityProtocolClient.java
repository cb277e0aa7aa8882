/*
 * Requests earbud identity facts (color, language, left and right serial number, and a combined
 * color-plus-language SKU record) through one shared command executor. Each request hands
 * executeTyped the command, a payload, the caller's callback and a lambda that narrows the generic
 * response to the expected subtype. getSkuInfo runs the color and language requests one after
 * another, and builds its record only when both succeed. Serial numbers are read through
 * getSnChunk, once or twice, and the chunks are joined into one value. An error at any step is
 * passed to the caller's callback with its original error and message.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutor;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolCommandExecutorKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceCommand;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceResponse;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchCallback;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchError;

import java.util.Objects;

import unnamed.ByteArrays;

public final class BleDeviceIdentityProtocolClient {
    /**
     * Shared by every request this client makes. It is non-null because the constructor checks it.
     */
    private final BleProtocolCommandExecutor executor;

    public BleDeviceIdentityProtocolClient(@NonNull BleProtocolCommandExecutor executor) {
        this.executor = Objects.requireNonNull(executor);
    }

    public void getColor(@NonNull BleSourceSwitchCallback<BleEarbudInfo> callback) {
        Objects.requireNonNull(callback);
        // Color takes no arguments, so the payload is an empty array. extractColorInfo turns the
        // response into the value handed to the callback.
        BleProtocolCommandExecutorKt.executeTyped(
                executor,
                BleSourceCommand.GET_EARBUD_COLOR,
                new byte[]{},
                callback,
                (BleSourceResponse response) -> extractColorInfo(response)
        );
    }

    public void getLanguage(@NonNull BleSourceSwitchCallback<BleEarbudInfo> callback) {
        Objects.requireNonNull(callback);
        // The same pattern as getColor, but with the language command.
        BleProtocolCommandExecutorKt.executeTyped(
                executor,
                BleSourceCommand.GET_EARBUD_LANGUAGE,
                new byte[]{},
                callback,
                (BleSourceResponse response) -> extractLanguageInfo(response)
        );
    }

    public void getLeftSn(@NonNull BleSourceSwitchCallback<BleEarbudSn> callback) {
        Objects.requireNonNull(callback);
        // Left and right differ only in the command. Both go through the same two-chunk read in
        // getSn.
        getSn(BleSourceCommand.GET_EARBUD_SN_LEFT, callback);
    }

    public void getRightSn(@NonNull BleSourceSwitchCallback<BleEarbudSn> callback) {
        Objects.requireNonNull(callback);
        getSn(BleSourceCommand.GET_EARBUD_SN_RIGHT, callback);
    }

    public void getSkuInfo(@NonNull BleSourceSwitchCallback<BleEarbudSkuInfo> callback) {
        Objects.requireNonNull(callback);
        // The language request is only sent from inside the color success handler, so the two
        // requests never overlap and color is always read first.
        getColor(new BleSourceSwitchCallback<BleEarbudInfo>() {
            @Override
            public void onSuccess(@NonNull BleEarbudInfo colorInfo) {
                Objects.requireNonNull(colorInfo);
                getLanguage(new BleSourceSwitchCallback<BleEarbudInfo>() {
                    @Override
                    public void onSuccess(@NonNull BleEarbudInfo languageInfo) {
                        Objects.requireNonNull(languageInfo);
                        // Both results are needed, so the SKU record is only built here, once both
                        // requests have succeeded.
                        callback.onSuccess(new BleEarbudSkuInfo(colorInfo, languageInfo));
                    }

                    @Override
                    public void onError(@NonNull BleSourceSwitchError error, String message) {
                        // A language failure is reported as is. The color result already received
                        // is dropped.
                        callback.onError(Objects.requireNonNull(error), message);
                    }
                });
            }

            @Override
            public void onError(@NonNull BleSourceSwitchError error, String message) {
                // A color failure ends the chain before the language request is sent.
                callback.onError(Objects.requireNonNull(error), message);
            }
        });
    }

    /**
     * Returns the inner value only when the response is an EarbudInfo. Any other response subtype
     * gives null.
     */
    private static BleEarbudInfo extractColorInfo(@NonNull BleSourceResponse response) {
        Objects.requireNonNull(response);
        BleSourceResponse.EarbudInfo result = null;
        if (response instanceof BleSourceResponse.EarbudInfo) {
            result = (BleSourceResponse.EarbudInfo) response;
        }
        return result != null ? result.getValue() : null;
    }

    /**
     * Same logic as extractColorInfo. Language replies are also expected as the EarbudInfo
     * subtype.
     */
    private static BleEarbudInfo extractLanguageInfo(@NonNull BleSourceResponse response) {
        Objects.requireNonNull(response);
        BleSourceResponse.EarbudInfo result = null;
        if (response instanceof BleSourceResponse.EarbudInfo) {
            result = (BleSourceResponse.EarbudInfo) response;
        }
        return result != null ? result.getValue() : null;
    }

    /**
     * Returns null unless the response is an EarbudSnChunk.
     */
    private static BleEarbudSnChunk extractSnChunk(@NonNull BleSourceResponse response) {
        Objects.requireNonNull(response);
        BleSourceResponse.EarbudSnChunk result = null;
        if (response instanceof BleSourceResponse.EarbudSnChunk) {
            result = (BleSourceResponse.EarbudSnChunk) response;
        }
        return result != null ? result.getValue() : null;
    }

    /**
     * The offset is sent as a one-byte payload. The cast keeps only the low 8 bits, and the
     * offsets used here (0 and 10) fit.
     */
    void getSnChunk(
            @NonNull BleSourceCommand command,
            int offset,
            @NonNull BleSourceSwitchCallback<BleEarbudSnChunk> callback
    ) {
        BleProtocolCommandExecutorKt.executeTyped(
                executor,
                command,
                new byte[]{(byte) offset},
                callback,
                (BleSourceResponse response) -> extractSnChunk(response)
        );
    }

    // The serial number is read in two chunks, at offsets 0 and 10.
    private void getSn(
            @NonNull BleSourceCommand command,
            @NonNull BleSourceSwitchCallback<BleEarbudSn> callback
    ) {
        // The first read always asks for offset 0.
        this.getSnChunk(command, 0, new BleSourceSwitchCallback<BleEarbudSnChunk>() {
            @Override
            public void onSuccess(@NonNull BleEarbudSnChunk response) {
                Objects.requireNonNull(response);
                // The codec also accepts offset 10, so this check catches a reply that answers the
                // first request with the second chunk.
                if (response.getOffset() != 0) {
                    callback.onError(BleSourceSwitchError.PROTOCOL_ERROR, "Unexpected first earbud SN offset " + response.getOffset());
                } else if (response.getStatusCode() == BleSourceStatusCode.OK && response.getTotalLength() > response.getBytes().length) {
                    getSnChunk(command, 10, new BleSourceSwitchCallback<BleEarbudSnChunk>() {
                        @Override
                        public void onSuccess(@NonNull BleEarbudSnChunk secondResponse) {
                            Objects.requireNonNull(secondResponse);
                            // The second chunk must sit at offset 10 and declare the same total as
                            // the first. Otherwise the two parts cannot be joined.
                            if (secondResponse.getOffset() == 10 && secondResponse.getTotalLength() == response.getTotalLength()) {
                                // The status and total come from the second chunk. The bytes are
                                // the first chunk followed by the second, so 10 + 10 gives 20
                                // bytes.
                                callback.onSuccess(new BleEarbudSn(
                                        secondResponse.getStatusCode(),
                                        secondResponse.getTotalLength(),
                                        ByteArrays.concat(response.getBytes(), secondResponse.getBytes())
                                ));
                            } else {
                                callback.onError(BleSourceSwitchError.PROTOCOL_ERROR, "Inconsistent earbud SN chunks");
                            }
                        }

                        @Override
                        public void onError(@NonNull BleSourceSwitchError error, String message) {
                            callback.onError(Objects.requireNonNull(error), message);
                        }
                    });
                } else {
                    // Reached when the status is not OK or the first chunk already covers the
                    // total. The single chunk is reported as a success and carries whatever status
                    // it has.
                    callback.onSuccess(new BleEarbudSn(
                            response.getStatusCode(),
                            response.getTotalLength(),
                            response.getBytes()
                    ));
                }
            }

            @Override
            public void onError(@NonNull BleSourceSwitchError error, String message) {
                // A failed first read ends the operation. No second request is made.
                callback.onError(Objects.requireNonNull(error), message);
            }
        });
    }
}
