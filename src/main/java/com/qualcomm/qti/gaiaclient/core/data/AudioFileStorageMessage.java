/*
 * Carries one audio file storage command with its payload bytes. The bytes are copied both in and
 * out, so the stored array never changes.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public class AudioFileStorageMessage {
    private final AudioFileStorageCommand command;

    private final byte[] payload;

    public AudioFileStorageMessage(AudioFileStorageCommand command, byte[] payload) {
        this.command = command;
        this.payload = payload != null ? payload.clone() : new byte[0];
    }

    public AudioFileStorageCommand getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload.clone();
    }

    /**
     * This is false for both a null payload and an empty one, because the constructor stores null
     * as an empty array.
     */
    public boolean hasPayload() {
        return payload.length > 0;
    }
}
