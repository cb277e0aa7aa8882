package com.qualcomm.qti.gaiaclient.repository.gain;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import unnamed.Logger;

/**
 * An abstract class of an implementation of the GainRepository to hold all data about feature:
 * gain.
 * Holds the live data and manages it.
 */
public abstract class GainRepositoryData implements GainRepository {

    /**
     * Starts as null, meaning no gain index is known yet; reset returns it to that state.
     */
    private final StickyLiveData<Integer> gainIndexStickyLiveData = new StickyLiveData<>(null);

    @Override
    public boolean hasData(GainInfo info) {
        // Only GAIN_INDEX is supported; any other value is logged and reported as having no data.
        switch (info) {
            case GAIN_INDEX: return gainIndexStickyLiveData.getValue() != null;
            default:
                Logger.onUnhandledCase();
                return false;
        }
    }

    @Override
    public void reset() {
        gainIndexStickyLiveData.postValue(null);
    }

    /**
     * This is the only path that publishes a received index to observers.
     */
    public final void updateGainIndex(int gainIndex) {
        gainIndexStickyLiveData.postValue(gainIndex);
    }

    @Override
    public StickyLiveData<Integer> getGainIndexLiveData() {
        return gainIndexStickyLiveData;
    }
}
