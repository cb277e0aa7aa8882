// Stands in for the GAIA client SDK's audio-curation info keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.data;

/** What the audio-curation (ANC v1) feature publishes: the mode and the switch configuration. */
public enum ACInfo {
    MODE,
    CURRENT_ANC_SWITCH_CONF
}
