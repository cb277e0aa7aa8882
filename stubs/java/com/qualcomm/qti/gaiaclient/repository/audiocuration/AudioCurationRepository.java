// Stands in for the GAIA client SDK's audio-curation (ANC) repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audiocuration;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;

public interface AudioCurationRepository {
    void init();

    void reset();

    void fetchACInfo(Context context, ACInfo info);

    /** actions: the switch configuration (enabled, ANC on, ANC off, transparency, order). */
    void setANCActions(Context context, byte[] actions);

    void setMode(Context context, int mode);
}
