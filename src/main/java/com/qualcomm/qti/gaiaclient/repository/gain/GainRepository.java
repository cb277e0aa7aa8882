package com.qualcomm.qti.gaiaclient.repository.gain;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;

/**
 * An interface that defines the capabilities offered for the feature: gain.
 */
public interface GainRepository {

    void init();

    /**
     * The value is null until a gain index is known, and again after reset.
     */
    LiveData<Integer> getGainIndexLiveData();

    boolean hasData(GainInfo info);

    void reset();

    void fetchGainInfo(Context context, GainInfo info);

    /**
     * The index is passed on as given; no range is checked here.
     */
    void setGainIndex(Context context, int index);
}
