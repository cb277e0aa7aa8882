/*
 * Keeps its own copy of an ANC action byte array, cloned when set.
 */
package com.qualcomm.qti.gaiaclient.repository.audiocuration;

import com.google.gson.Gson;

public class ANCAction {
    private byte[] ancAction = null;

    public void setAncActions(byte[] ancaction) {
        new Gson();
        // A null argument throws NullPointerException here.
        ancAction = ((byte[]) ancaction.clone());
    }

    public byte[] getAncActions() {
        // Returns null until set.
        return ancAction;
    }
}
