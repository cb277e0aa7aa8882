// Stands in for the GAIA client SDK's audio-file-storage repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audiofilestorage;

import android.content.Context;

public interface AudioFileStorageRepository {
    void init();

    void reset();

    void sendCommand(Context context, int commandId, byte[] payload);
}
