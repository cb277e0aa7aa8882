// Stands in for the GAIA client SDK's V3 packet (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;

import java.util.Arrays;

/**
 * A GAIA V3 packet: vendor id (2 bytes, big-endian), then a 2-byte command description packing
 * the feature id (7 bits), the packet type (2 bits) and the command id (7 bits), then the payload.
 * A response or an error carries the feature and command ids of the command it answers.
 */
public abstract class V3Packet extends GaiaPacket {
    /** Packet types, chosen for this client and shared with the earbud stand-in. */
    public static final int TYPE_COMMAND = 0;
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_ERROR = 3;
    public static final int HEADER_LENGTH = 4;

    private final int vendorId;
    private final int featureId;
    private final int type;
    private final int command;
    protected final byte[] payload;

    protected V3Packet(int vendorId, int featureId, int type, int command, byte[] payload) {
        this.vendorId = vendorId;
        this.featureId = featureId;
        this.type = type;
        this.command = command;
        this.payload = payload != null ? payload : new byte[0];
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFeature() {
        return featureId;
    }

    public int getType() {
        return type;
    }

    public int getCommand() {
        return command;
    }

    /** Vendor, feature and command together: a response is matched to its command by this key. */
    public int getKey() {
        return (vendorId << 16) | (featureId << 7) | command;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[HEADER_LENGTH + payload.length];
        int description = (featureId & 0x7F) << 9 | (type & 0x03) << 7 | (command & 0x7F);
        bytes[0] = (byte) (vendorId >> 8);
        bytes[1] = (byte) vendorId;
        bytes[2] = (byte) (description >> 8);
        bytes[3] = (byte) description;
        System.arraycopy(payload, 0, bytes, HEADER_LENGTH, payload.length);
        return bytes;
    }

    /** Reads a received packet; null if it is shorter than the header or of a type a device does not send. */
    public static V3Packet fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return null;
        }
        int vendorId = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
        int description = (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
        int featureId = description >> 9 & 0x7F;
        int type = description >> 7 & 0x03;
        int command = description & 0x7F;
        byte[] payload = Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length);
        switch (type) {
            case TYPE_RESPONSE:
                return new ResponsePacket(vendorId, featureId, command, payload);
            case TYPE_NOTIFICATION:
                return new NotificationPacket(vendorId, featureId, command, payload);
            case TYPE_ERROR:
                return new ErrorPacket(vendorId, featureId, command, payload);
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{vendor=" + vendorId + ", feature=" + featureId
                + ", command=" + command + ", payload=" + Arrays.toString(payload) + "}";
    }
}
