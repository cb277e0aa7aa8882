// Stands in for the GAIA client SDK's music-processing info keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * What the music-processing (EQ) feature publishes: the EQ state (Boolean), the selected set
 * (Integer) and the user set's bands (a List of Maps of the band's fields as text).
 */
public enum MusicProcessingInfo {
    EQ_STATE,
    SELECTED_SET,
    USER_SET_CONFIGURATION
}
