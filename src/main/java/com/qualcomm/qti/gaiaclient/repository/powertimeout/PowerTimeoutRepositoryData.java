/*
 * Caches the last received power-off and standby timeout settings in two sticky LiveData holders
 * that start at null. Subclasses store settings through the final update methods, observers read
 * them through the getters, hasData checks for a non-null value, and reset posts null to both
 * holders.
 */
package com.qualcomm.qti.gaiaclient.repository.powertimeout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import unnamed.Logger2;

public abstract class PowerTimeoutRepositoryData implements PowerTimeoutRepository {
    private final StickyLiveData<PowerTimeoutSetting> powerOffTimeoutStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<PowerTimeoutSetting> standbyTimeoutStickyLiveData = new StickyLiveData<>(null);

    public LiveData<PowerTimeoutSetting> getPowerOffTimeoutLiveData() {
        return powerOffTimeoutStickyLiveData;
    }
    public LiveData<PowerTimeoutSetting> getStandbyTimeoutLiveData() {
        return standbyTimeoutStickyLiveData;
    }
    public boolean hasData(PowerTimeoutInfo info) {
        switch (info) {
            case PowerOffTimeout:
                return powerOffTimeoutStickyLiveData.getValue() != null;
            case StandbyTimeout:
                return standbyTimeoutStickyLiveData.getValue() != null;
            // Any other PowerTimeoutInfo value is logged as unhandled and reported as having no
            // data.
            default:
                Logger2.logUnhandledCase();
                return false;
        }
    }
    /**
     * Posting null makes hasData return false for both items once the posts are applied.
     */
    public void reset() {
        powerOffTimeoutStickyLiveData.postValue(null);
        standbyTimeoutStickyLiveData.postValue(null);
    }
    /**
     * The setting must be non-null, because a null here would read as "no data" to hasData;
     * clearing is left to reset.
     */
    public final void updatePowerOffTimeout(@NonNull PowerTimeoutSetting setting) {
        powerOffTimeoutStickyLiveData.postValue(setting);
    }
    public final void updateStandbyTimeout(@NonNull PowerTimeoutSetting setting) {
        standbyTimeoutStickyLiveData.postValue(setting);
    }
}
