// Stands in for the GAIA client SDK's spatial audio repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.spatialaudio;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;

public interface SpatialAudioRepository {
    void init();

    void reset();

    void fetchSpatialAudioInfo(Context context, SpatialAudioInfo info);

    void setSpatialAudioState(Context context, boolean state);

    void setHeadTrackingState(Context context, int state);
}
