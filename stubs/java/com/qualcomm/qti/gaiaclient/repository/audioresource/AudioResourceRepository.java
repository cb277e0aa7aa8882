// Stands in for the GAIA client SDK's audio resource repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audioresource;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;

public interface AudioResourceRepository {
    void init();

    void reset();

    void fetchAudioResourceInfo(Context context, AudioResourceInfo info);

    void setAudioResource(Context context, int resource);
}
