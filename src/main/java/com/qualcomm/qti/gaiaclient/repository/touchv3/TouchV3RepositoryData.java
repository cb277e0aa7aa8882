/*
 * Keeps the latest current and default touch actions in two StickyLiveData holders, both null
 * until a value is posted, and exposes them as read-only LiveData. Subclasses post non-null values
 * through the final update methods, and reset posts null to both.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv3;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import java.util.Objects;

public abstract class TouchV3RepositoryData implements TouchV3Repository {

    private final StickyLiveData<TouchNewV3Info> currentActionStickyLiveData;
    private final StickyLiveData<TouchNewV3Info> defaultActionStickyLiveData;

    TouchV3RepositoryData(){
        this.currentActionStickyLiveData = new StickyLiveData<>(null);
        this.defaultActionStickyLiveData = new StickyLiveData<>(null);
    }

    @Override
    public LiveData<TouchNewV3Info> getCurrentActionLiveData() {
        return currentActionStickyLiveData;
    }
    public LiveData<TouchNewV3Info> getDefaultActionLiveData() {
        return defaultActionStickyLiveData;
    }

    /**
     * Only CurrentAction selects the current holder; every other value, including null, reads the
     * default holder. So hasData(null) is true once a default action has been stored.
     */
    @Override
    public boolean hasData(TouchV3Info touchV3Info) {
        // Data is present once a value has been received for the queried info.
        return (TouchV3Info.CurrentAction == touchV3Info ? currentActionStickyLiveData : defaultActionStickyLiveData)
                .getValue() != null;
    }

    @Override
    public void reset() {
        currentActionStickyLiveData.postValue(null);
        defaultActionStickyLiveData.postValue(null);
    }

    /**
     * requireNonNull throws on null, leaving reset as the only way back to the empty state.
     */
    public final void updateCurrentAction(TouchNewV3Info touchV3Info){
        currentActionStickyLiveData.postValue(Objects.requireNonNull(touchV3Info));
    }

    public final void updateDefaultAction(TouchNewV3Info touchV3Info){
        defaultActionStickyLiveData.postValue(Objects.requireNonNull(touchV3Info));
    }
}
