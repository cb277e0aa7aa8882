/*
 * Decodes the mic gain status reply and the unsolicited gain-change notification into value
 * objects. Values are read as 16-bit little-endian fields. This stateless singleton logs a
 * too-short payload and returns null for it.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.mic;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolBytesKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode;

import java.util.Objects;

import unnamed.Log2;

public final class BleMicGainProtocolCodec {
    public static final BleMicGainProtocolCodec INSTANCE = new BleMicGainProtocolCodec();

    private BleMicGainProtocolCodec() {
    }

    /**
     * Layout: byte 0 is the unsigned status id, followed by four 16-bit values at indexes 1, 3, 5
     * and 7. That makes 1 + 4 × 2 = 9 bytes.
     */
    public BleMicGainStatus parseStatus(byte[] bytes) {
        Objects.requireNonNull(bytes);
        if (bytes.length < 9) {
            Log2.fail("Mic gain payload must contain 9 bytes");
            return null;
        }
        return new BleMicGainStatus(
                BleSourceStatusCode.Companion.fromId(bytes[0] & 0xff),
                BleProtocolBytesKt.i16LittleEndian(bytes, 1),
                BleProtocolBytesKt.i16LittleEndian(bytes, 3),
                BleProtocolBytesKt.i16LittleEndian(bytes, 5),
                BleProtocolBytesKt.i16LittleEndian(bytes, 7)
        );
    }

    /**
     * The notification has no status byte. It holds the same four 16-bit values at indexes 0, 2, 4
     * and 6, which makes 8 bytes.
     */
    public BleMicGainChangedNotification parseChangedNotification(byte[] bytes) {
        Objects.requireNonNull(bytes);
        if (bytes.length < 8) {
            Log2.fail("Mic gain notification payload must contain 8 bytes");
            return null;
        }
        return new BleMicGainChangedNotification(
                BleProtocolBytesKt.i16LittleEndian(bytes, 0),
                BleProtocolBytesKt.i16LittleEndian(bytes, 2),
                BleProtocolBytesKt.i16LittleEndian(bytes, 4),
                BleProtocolBytesKt.i16LittleEndian(bytes, 6)
        );
    }
}
