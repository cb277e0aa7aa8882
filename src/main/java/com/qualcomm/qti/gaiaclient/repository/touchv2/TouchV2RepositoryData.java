/*
 * Holds the latest current and default touch actions in two StickyLiveData holders that start as
 * null and are handed out only as read-only LiveData. Subclasses supply received values through
 * the final update methods, while reset posts null to both holders. Null is therefore the "no
 * data" marker that hasData tests.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv2;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import java.util.Objects;

public abstract class TouchV2RepositoryData implements TouchV2Repository {

    private final StickyLiveData<TouchNewInfo> currentActionStickyLiveData;
    private final StickyLiveData<TouchNewInfo> defaultActionStickyLiveData;

    TouchV2RepositoryData(){
        this.currentActionStickyLiveData = new StickyLiveData<>(null);
        this.defaultActionStickyLiveData = new StickyLiveData<>(null);
    }

    @Override
    public LiveData<TouchNewInfo> getCurrentActionLiveData() {
        return currentActionStickyLiveData;
    }
    public LiveData<TouchNewInfo> getDefaultActionLiveData() {
        return defaultActionStickyLiveData;
    }

    /**
     * Only CurrentAction and DefaultAction are matched by identity; any other value, including
     * null, returns false without reading either holder.
     */
    @Override
    public boolean hasData(TouchV2Info touchV2Info) {
        // Data is present once a value has been received for the queried info.
        if (TouchV2Info.CurrentAction == touchV2Info) {
            return currentActionStickyLiveData.getValue() != null;
        }
        if (TouchV2Info.DefaultAction == touchV2Info) {
            return defaultActionStickyLiveData.getValue() != null;
        }
        return false;
    }

    @Override
    public void reset() {
        currentActionStickyLiveData.postValue(null);
        defaultActionStickyLiveData.postValue(null);
    }

    /**
     * requireNonNull throws on null, so only reset can put null back, which keeps the null test in
     * hasData meaningful.
     */
    public final void updateCurrentAction(TouchNewInfo touchInfo){
        currentActionStickyLiveData.postValue(Objects.requireNonNull(touchInfo));
    }

    public final void updateDefaultAction(TouchNewInfo touchInfo){
        defaultActionStickyLiveData.postValue(Objects.requireNonNull(touchInfo));
    }
}
