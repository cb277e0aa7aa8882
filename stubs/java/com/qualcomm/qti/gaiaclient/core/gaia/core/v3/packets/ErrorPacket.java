// Stands in for the GAIA client SDK's V3 error packet (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

import java.util.Arrays;

/** The device's refusal of a command: a status byte, then optional data. */
public final class ErrorPacket extends V3Packet {
    public ErrorPacket(int vendorId, int featureId, int command, byte[] payload) {
        super(vendorId, featureId, TYPE_ERROR, command, payload);
    }

    /** The unsigned status byte; -1 if the device sent none. */
    public int getStatusValue() {
        return payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    public V3ErrorStatus getV3ErrorStatus() {
        return V3ErrorStatus.valueOf(getStatusValue());
    }

    /** The data after the status byte. */
    public byte[] getPayload() {
        return payload.length > 1 ? Arrays.copyOfRange(payload, 1, payload.length) : new byte[0];
    }
}
