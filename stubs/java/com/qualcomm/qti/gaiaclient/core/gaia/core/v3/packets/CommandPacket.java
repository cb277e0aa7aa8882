// Stands in for the GAIA client SDK's V3 command packet (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/** A command from this client to the device. */
public final class CommandPacket extends V3Packet {
    public CommandPacket(int vendorId, int featureId, int command, byte[] payload) {
        super(vendorId, featureId, TYPE_COMMAND, command, payload);
    }

    public byte[] getData() {
        return payload.clone();
    }
}
