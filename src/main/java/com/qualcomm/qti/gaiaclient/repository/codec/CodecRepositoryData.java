/*
 * Holds the LC3, LDAC and LHDC enabled states as three separate live-data values that subclasses
 * fill through the update methods and observers read through the getters. A null value means the
 * state is unknown, which is how each starts and what reset restores.
 */
package com.qualcomm.qti.gaiaclient.repository.codec;

import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import unnamed.Logger;

/**
 * Provides access to underlying data and publication mechanism for notifying subscribers for any
 * update.
 */
public abstract class CodecRepositoryData implements CodecRepository {

    /**
     * Contains observers to observe codec state updates.
     */
    private final StickyLiveData<Boolean> lc3StateStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<Boolean> ldacStateStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<Boolean> lhdcStateStickyLiveData = new StickyLiveData<>(null);

    @Override
    public boolean hasData(CodecInfo info) {
        switch (info) {
            case CODEC_LC3:
            case CODEC_LDAC:
            case CODEC_LHDC:
                return true;
            default:
                // Any other codec info is not held here, so it is logged as unexpected and
                // reported as unsupported.
                Logger.logUnexpectedCase();
                break;
        }

        return false;
    }

    @Override
    public void reset() {
        // Invalidate all data.
        lc3StateStickyLiveData.postValue(null);
        // Posting null to each lets observers tell that no state is known until the device reports
        // again; postValue delivers on the main thread, so observers see the change later, not
        // during this call.
        ldacStateStickyLiveData.postValue(null);
        lhdcStateStickyLiveData.postValue(null);
    }

    /**
     * Updates the current lc3 codec state.
     *
     * @param state The LC3 state value.
     */
    public final void updateLc3State(boolean state) {
        lc3StateStickyLiveData.postValue(state);
    }

    public final void updateLdacState(boolean state) {
        ldacStateStickyLiveData.postValue(state);
    }
    public final void updateLhdcState(boolean state) {
        lhdcStateStickyLiveData.postValue(state);
    }

    @Override
    public StickyLiveData<Boolean> getLc3StateLiveData() {
        return lc3StateStickyLiveData;
    }

    @Override
    public StickyLiveData<Boolean> getLdacStateLiveData() {
        return ldacStateStickyLiveData;
    }

    @Override
    public StickyLiveData<Boolean> getLhdcStateLiveData() {
        return lhdcStateStickyLiveData;
    }

}
