package com.qualcomm.qti.gaiaclient.repository.voice;

import com.google.gson.Gson;

/**
 * Voice - holds raw voice setting data.
 */
public class Voice {

    /**
     * Voice setting raw data
     */

    private byte[] voiceData = null;

    /**
     * Get voice setting raw data
     * @return voice data bytes or null if not set
     */
    public byte[] getVoiceData() {
        // Returns the stored array itself, not a copy, so changes made by the caller reach this
        // object.
        return voiceData;
    }

    /**
     * Set voice setting raw data
     * @param data raw voice setting bytes
     */
    public void setVoiceData(byte[] data) {
        // A null data throws NullPointerException at clone() and leaves the previous value
        // unchanged.
        Gson gson = new Gson();
        // Store a copy of the given data
        this.voiceData = data.clone();
    }
}
