// Stands in for the GAIA client SDK's LED repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.led;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.LedInfo;

public interface LedRepository {
    void init();

    void reset();

    void fetchLedInfo(Context context, LedInfo info);

    void setLedState(Context context, boolean state);
}
