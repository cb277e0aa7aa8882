// Stands in for the GAIA client SDK's V3 response packet (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/** The device's answer to a command, with the command's ids and the answer's data. */
public final class ResponsePacket extends V3Packet {
    public ResponsePacket(int vendorId, int featureId, int command, byte[] payload) {
        super(vendorId, featureId, TYPE_RESPONSE, command, payload);
    }

    public byte[] getData() {
        return payload;
    }
}
