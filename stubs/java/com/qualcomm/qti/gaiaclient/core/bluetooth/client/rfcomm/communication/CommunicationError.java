// Stands in for the GAIA client SDK's RFCOMM communication errors (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication;

/** Why an established RFCOMM link stopped carrying bytes. */
public enum CommunicationError {
    READING_FAILED,
    WRITING_FAILED
}
