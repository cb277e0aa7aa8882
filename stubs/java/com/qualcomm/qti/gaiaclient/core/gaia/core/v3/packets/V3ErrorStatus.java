// Stands in for the GAIA client SDK's V3 error status (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets;

/**
 * The status byte of a V3 error packet. Values from 128 on belong to the feature that answered
 * (FEATURE_SPECIFIC); the values below are this client's own numbering, shared with the earbud
 * stand-in.
 */
public enum V3ErrorStatus {
    FEATURE_NOT_SUPPORTED(0x00),
    COMMAND_NOT_SUPPORTED(0x01),
    NOT_AUTHENTICATED(0x02),
    INSUFFICIENT_RESOURCES(0x03),
    INCORRECT_STATE(0x04),
    INVALID_PARAMETER(0x05),
    FEATURE_SPECIFIC(0x80),
    UNKNOWN(-1);

    private final int value;

    V3ErrorStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status of an unsigned status byte: FEATURE_SPECIFIC from 128 on, UNKNOWN if unlisted. */
    public static V3ErrorStatus valueOf(int status) {
        if (status >= FEATURE_SPECIFIC.value) {
            return FEATURE_SPECIFIC;
        }
        for (V3ErrorStatus candidate : values()) {
            if (candidate.value == status) {
                return candidate;
            }
        }
        return UNKNOWN;
    }
}
