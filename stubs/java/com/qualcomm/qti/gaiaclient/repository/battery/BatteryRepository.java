// Stands in for the GAIA client SDK's battery repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.battery;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;

import java.util.Set;

public interface BatteryRepository {
    void init();

    void reset();

    void fetchSupportedBatteries(Context context);

    /** The batteries the device has; null until fetched. */
    LiveData<Set<Battery>> getSupportedBatteriesLiveData();

    void fetchBatteryLevels(Context context, Set<Battery> batteries);
}
