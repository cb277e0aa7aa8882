// Stands in for the GAIA client SDK's V3 notification packet (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/** An event the device sends unasked; its command id is the notification id. */
public final class NotificationPacket extends V3Packet {
    public NotificationPacket(int vendorId, int featureId, int command, byte[] payload) {
        super(vendorId, featureId, TYPE_NOTIFICATION, command, payload);
    }

    public byte[] getData() {
        return payload;
    }
}
