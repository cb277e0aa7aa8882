/*
 * Holds the latest touch actions and knock state in three observable holders, exposing them as
 * read-only LiveData while subclasses push new values through the final update methods. A null
 * value in any holder means no data has been received, which hasData reports and reset restores.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv4;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import unnamed.Logger;

public abstract class TouchV4RepositoryData implements TouchV4Repository {

    /**
     * Each holder starts at null, so hasData returns false for it until a first update is posted.
     */
    private final StickyLiveData<Integer> knockStateStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<TouchNewInfo> currentActionStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<TouchNewInfo> defaultActionStickyLiveData = new StickyLiveData<>(null);

    @Override
    public LiveData<TouchNewInfo> getCurrentActionLiveData() {
        return currentActionStickyLiveData;
    }

    @Override
    public LiveData<TouchNewInfo> getDefaultActionLiveData() {
        return defaultActionStickyLiveData;
    }

    @Override
    public LiveData<Integer> getKnockStateLiveData() {
        return knockStateStickyLiveData;
    }

    @Override
    public boolean hasData(TouchV4Info touchV4Info) {
        switch (touchV4Info) {
            case CurrentAction: return currentActionStickyLiveData.getValue() != null;
            case DefaultAction: return defaultActionStickyLiveData.getValue() != null;
            case KnockState: return knockStateStickyLiveData.getValue() != null;
        }

        // Reached only for an enum constant not handled above; a null argument throws from the
        // switch instead.
        Logger.unexpectedValue();
        return false;
    }

    @Override
    public void reset() {
        // Posting null to all three holders returns the repository to its initial no-data state.
        knockStateStickyLiveData.postValue(null);
        currentActionStickyLiveData.postValue(null);
        defaultActionStickyLiveData.postValue(null);
    }

    public final void updateCurrentAction(TouchNewInfo touchV4Action) {
        currentActionStickyLiveData.postValue(touchV4Action);
    }

    public final void updateDefaultAction(TouchNewInfo touchV4Info) {
        defaultActionStickyLiveData.postValue(touchV4Info);
    }

    public final void updateKnockState(int knockState) {
        knockStateStickyLiveData.postValue(knockState);
    }
}
