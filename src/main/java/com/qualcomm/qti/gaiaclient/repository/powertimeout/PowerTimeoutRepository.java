/*
 * Declares the power-off and standby timeout operations: fetching an item, setting each timeout
 * with an enabled flag and a minute count, observing received settings through LiveData, checking
 * whether a value is cached, and the reset and init hooks.
 */
package com.qualcomm.qti.gaiaclient.repository.powertimeout;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;

public interface PowerTimeoutRepository {
    void fetchPowerTimeoutInfo(Context ctx, PowerTimeoutInfo info);
    void setPowerOffTimeout(Context ctx, boolean enabled, int minutes);
    void setStandbyTimeout(Context ctx, boolean enabled, int minutes);
    LiveData<PowerTimeoutSetting> getPowerOffTimeoutLiveData();
    LiveData<PowerTimeoutSetting> getStandbyTimeoutLiveData();
    boolean hasData(PowerTimeoutInfo info);
    void reset();
    void init();
}
