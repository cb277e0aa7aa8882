// Stands in for the GAIA client SDK's packet base type (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core;

/** A GAIA packet: what a plugin sends or receives, without the transport's framing. */
public abstract class GaiaPacket {
    /** The packet's bytes as they go inside one transport frame. */
    public abstract byte[] getBytes();
}
