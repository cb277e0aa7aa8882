// Stands in for the GAIA client SDK's audio-curation feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;

public interface AudioCurationPlugin {
    void fetch(ACInfo info);

    void setMode(int mode);

    void updateANCActions(byte[] preActions, byte[] settledActions);
}
