/*
 * Holds a failed audio file storage command together with its reason, its raw status value and a
 * private copy of its payload.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public class AudioFileStorageError {
    private final AudioFileStorageCommand command;

    private final byte[] payload;

    private final Reason reason;

    private final int statusValue;

    public AudioFileStorageError(AudioFileStorageCommand command, Reason reason, int statusValue,
                                 byte[] payload) {
        this.command = command;
        this.reason = reason;
        this.statusValue = statusValue;
        // A null payload becomes an empty array. The copy keeps later changes by the caller from
        // reaching this object, and getPayload copies again for the same reason.
        this.payload = payload != null ? payload.clone() : new byte[0];
    }

    public AudioFileStorageCommand getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload.clone();
    }

    public Reason getReason() {
        return reason;
    }

    public int getStatusValue() {
        return statusValue;
    }

    /**
     * Status values of 128 and above count as feature specific, so 0x80 is and 127 is not.
     */
    public boolean isFeatureSpecific() {
        return statusValue >= 128;
    }
}
