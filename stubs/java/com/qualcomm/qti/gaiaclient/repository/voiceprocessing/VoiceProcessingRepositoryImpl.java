// Stands in for the GAIA client SDK's voice-processing repository (outside code; this app only creates, starts and resets it).
package com.qualcomm.qti.gaiaclient.repository.voiceprocessing;

/** This client runs no voice-processing feature, so there is nothing to follow or keep. */
public final class VoiceProcessingRepositoryImpl implements VoiceProcessingRepository {
    @Override
    public void init() {
    }

    @Override
    public void reset() {
    }
}
