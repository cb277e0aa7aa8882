/*
 * Turns raw PEQ and preset-EQ reply and notification payloads into typed values, and is reached
 * through the single INSTANCE. Each parser first checks that the payload has at least the length
 * it reads. A short payload is logged and gives null, and any bytes past that length are ignored.
 * Reply payloads start with a status byte that is mapped through BleSourceStatusCode.fromId. The
 * two notification parsers read from offset 0 and have no status byte.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleProtocolBytesKt;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode;

import unnamed.Log2;

/** Parses PEQ and preset-EQ payloads. */
public final class BleEqProtocolCodec {

    public static final BleEqProtocolCodec INSTANCE = new BleEqProtocolCodec();

    private BleEqProtocolCodec() {}

    /**
     * Layout: status, two single bytes at 1 and 2, unsigned 16-bit at 3, signed 16-bit at 5, and a
     * flag at 7 that is true for any nonzero byte.
     */
    public BlePeqConfig parseConfig(byte[] payload) {
        if (payload.length < 8) {
            Log2.w("PEQ config payload must contain 8 bytes");
            return null;
        }
        return new BlePeqConfig(
            BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])),
            BleProtocolBytesKt.u8(payload[1]),
            BleProtocolBytesKt.u8(payload[2]),
            BleProtocolBytesKt.u16LittleEndian(payload, 3),
            BleProtocolBytesKt.i16LittleEndian(payload, 5),
            BleProtocolBytesKt.u8(payload[7]) != 0
        );
    }

    /**
     * After the status byte, offsets 1..8 follow the same field order as the setPoint request: u8,
     * u16 frequency, i16 gain, u16 Q, filter. A filter byte with no matching id becomes
     * BlePeqFilter.UNKNOWN.
     */
    public BlePeqPoint parsePoint(byte[] payload) {
        if (payload.length < 9) {
            Log2.w("PEQ point payload must contain 9 bytes");
            return null;
        }
        return new BlePeqPoint(
            BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])),
            BleProtocolBytesKt.u8(payload[1]),
            BleProtocolBytesKt.u16LittleEndian(payload, 2),
            BleProtocolBytesKt.i16LittleEndian(payload, 4),
            BleProtocolBytesKt.u16LittleEndian(payload, 6),
            BlePeqFilter.Companion.fromId(BleProtocolBytesKt.u8(payload[8]))
        );
    }

    /**
     * Only the status byte is read, so a one-byte payload is enough.
     */
    public BlePeqPreGain parsePreGain(byte[] payload) {
        if (payload.length == 0) {
            Log2.w("PEQ preGain payload must contain a status byte");
            return null;
        }
        return new BlePeqPreGain(BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])));
    }

    /**
     * Layout: status, unsigned 16-bit at 1, a byte at 3, and a nonzero flag at 4.
     */
    public BlePeqCommitResult parseCommit(byte[] payload) {
        if (payload.length < 5) {
            Log2.w("PEQ commit payload must contain 5 bytes");
            return null;
        }
        return new BlePeqCommitResult(
            BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])),
            BleProtocolBytesKt.u16LittleEndian(payload, 1),
            BleProtocolBytesKt.u8(payload[3]),
            BleProtocolBytesKt.u8(payload[4]) != 0
        );
    }

    /**
     * With no status byte, the unsigned 16-bit value sits at offset 0 and the byte at offset 2.
     */
    public BlePeqCommittedNotification parseCommittedNotification(byte[] payload) {
        if (payload.length < 3) {
            Log2.w("PEQ committed notification payload must contain 3 bytes");
            return null;
        }
        return new BlePeqCommittedNotification(
            BleProtocolBytesKt.u16LittleEndian(payload, 0),
            BleProtocolBytesKt.u8(payload[2])
        );
    }

    /**
     * Reads four unsigned bytes, starting with the status byte.
     */
    public BlePresetEqInfo parsePresetInfo(byte[] payload) {
        if (payload.length < 4) {
            Log2.w("Preset EQ payload must contain 4 bytes");
            return null;
        }
        return new BlePresetEqInfo(
            BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])),
            BleProtocolBytesKt.u8(payload[1]),
            BleProtocolBytesKt.u8(payload[2]),
            BleProtocolBytesKt.u8(payload[3])
        );
    }

    public BlePresetEqChange parsePresetChange(byte[] payload) {
        if (payload.length == 0) {
            Log2.w("Set preset EQ payload must contain a status byte");
            return null;
        }
        return new BlePresetEqChange(BleSourceStatusCode.Companion.fromId(BleProtocolBytesKt.u8(payload[0])));
    }

    /**
     * Three unsigned bytes, read from offset 0, with no status byte.
     */
    public BlePresetEqChangedNotification parsePresetChangedNotification(byte[] payload) {
        if (payload.length < 3) {
            Log2.w("Preset EQ notification payload must contain 3 bytes");
            return null;
        }
        return new BlePresetEqChangedNotification(
            BleProtocolBytesKt.u8(payload[0]),
            BleProtocolBytesKt.u8(payload[1]),
            BleProtocolBytesKt.u8(payload[2])
        );
    }
}
