// Stands in for the GAIA client SDK's voice-processing repository (outside code; this app only creates, starts and resets it).
package com.qualcomm.qti.gaiaclient.repository.voiceprocessing;

public interface VoiceProcessingRepository {
    void init();

    void reset();
}
