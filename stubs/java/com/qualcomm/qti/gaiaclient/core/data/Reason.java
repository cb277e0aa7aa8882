// Stands in for the GAIA client SDK's failure reasons (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.data;

import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3ErrorStatus;

/** Why a GAIA request, packet or plugin start did not succeed. */
public enum Reason {
    /** The device does not offer the feature or the command. */
    NOT_SUPPORTED,
    /** The device cannot carry out the command in its present state. */
    NOT_AVAILABLE,
    /** The device answered with data this side cannot read. */
    MALFORMED_RESPONSE,
    /** The device refused the command's parameters. */
    INVALID_PARAMETERS,
    /** The device reported a failure that it did not name. */
    DEVICE_ERROR,
    /** The device did not answer in time. */
    TIME_OUT,
    /** The packet could not be sent: no link, or the link was dropped before the answer. */
    NOT_CONNECTED,
    /** The packet could not be written to the link. */
    SENDING_FAILED;

    /** The reason for a status byte of an error packet. */
    public static Reason valueOf(V3ErrorStatus status) {
        if (status == null) {
            return DEVICE_ERROR;
        }
        switch (status) {
            case FEATURE_NOT_SUPPORTED:
            case COMMAND_NOT_SUPPORTED:
                return NOT_SUPPORTED;
            case NOT_AUTHENTICATED:
            case INSUFFICIENT_RESOURCES:
            case INCORRECT_STATE:
                return NOT_AVAILABLE;
            case INVALID_PARAMETER:
                return INVALID_PARAMETERS;
            default:
                return DEVICE_ERROR;
        }
    }
}
