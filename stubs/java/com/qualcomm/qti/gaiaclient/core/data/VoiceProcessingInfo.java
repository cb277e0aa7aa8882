// Stands in for the GAIA client SDK's voice-processing info keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.data;

public enum VoiceProcessingInfo {
    SUPPORTED_ENHANCEMENTS,
    CONFIGURATION
}
