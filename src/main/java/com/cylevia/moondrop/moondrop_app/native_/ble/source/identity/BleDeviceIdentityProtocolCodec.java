/*
 * Decodes raw reply payloads into earbud info and serial-number chunk objects. The work is
 * stateless and is reached through the single INSTANCE. When a payload is too short or a header
 * field is out of range, the problem is logged through Log2 and null is returned instead of an
 * object.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.identity;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolBytesKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode;

import java.util.Objects;

import unnamed.ByteArrays;
import unnamed.Log2;

public final class BleDeviceIdentityProtocolCodec {
    public static final BleDeviceIdentityProtocolCodec INSTANCE = new BleDeviceIdentityProtocolCodec();
    /**
     * The full serial is 20 bytes, split into two 10-byte chunks at offsets 0 and 10.
     */
    private static final int SN_LENGTH = 20;
    private static final int SN_CHUNK_LENGTH = 10;

    private BleDeviceIdentityProtocolCodec() {
    }

    /**
     * Layout: byte 0 is the status id, byte 1 is the value, and both are read unsigned. Bytes past
     * index 1 are ignored.
     */
    public BleEarbudInfo parseInfo(@NonNull byte[] bytes) {
        Objects.requireNonNull(bytes);
        if (bytes.length < 2) {
            Log2.fail("Earbud info payload must contain 2 bytes");
            return null;
        }
        return new BleEarbudInfo(
                BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(bytes[0])),
                BleProtocolBytesKt.u8(bytes[1])
        );
    }

    /**
     * Layout: status, total length, offset, chunk length, then the data from index 4. The minimum
     * of 14 bytes is a 4-byte header plus one 10-byte chunk.
     */
    public BleEarbudSnChunk parseSnChunk(@NonNull byte[] bytes) {
        Objects.requireNonNull(bytes);
        if (bytes.length < 14) {
            Log2.fail("Earbud SN payload must contain 14 bytes");
            return null;
        }
        int totalLength = BleProtocolBytesKt.u8(bytes[1]);
        int offset = BleProtocolBytesKt.u8(bytes[2]);
        int chunkLength = BleProtocolBytesKt.u8(bytes[3]);
        if (totalLength != SN_LENGTH) {
            Log2.failWithMessage("Invalid earbud SN total length " + totalLength);
            return null;
        }
        if (offset != 0 && offset != SN_CHUNK_LENGTH) {
            Log2.failWithMessage("Invalid earbud SN offset " + offset);
            return null;
        }
        if (chunkLength != SN_CHUNK_LENGTH) {
            Log2.failWithMessage("Invalid earbud SN chunk length " + chunkLength);
            return null;
        }
        // Copies the chunk's data bytes starting at index 4. The checks above fix that length at
        // 10.
        return new BleEarbudSnChunk(
                BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(bytes[0])),
                totalLength,
                offset,
                ByteArrays.copyOfRange(4, 4 + chunkLength, bytes)
        );
    }
}
