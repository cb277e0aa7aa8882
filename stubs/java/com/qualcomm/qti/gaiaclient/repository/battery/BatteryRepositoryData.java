// Stands in for the GAIA client SDK's battery repository data (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.battery;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import unnamed.SwitchConsumer;

/** Keeps the supported batteries and the last level of each battery. */
public abstract class BatteryRepositoryData extends CallbackRepository implements BatteryRepository {
    private final StickyLiveData<Set<Battery>> supportedBatteries = new StickyLiveData<>();
    private final Map<Battery, Integer> levels = new EnumMap<>(Battery.class);

    @Override
    public StickyLiveData<Set<Battery>> getSupportedBatteriesLiveData() {
        return supportedBatteries;
    }

    @Override
    public void reset() {
        supportedBatteries.postValue(null);
        synchronized (levels) {
            levels.clear();
        }
    }

    protected final void updateSupportedBatteries(Set<Battery> batteries) {
        supportedBatteries.postValue(batteries);
    }

    /** Adds the levels to the kept ones and gives a copy of them all. */
    protected final Map<Battery, Integer> updateLevels(Set<BatteryLevel> received) {
        synchronized (levels) {
            received.forEach(new SwitchConsumer(0, levels));
            return new EnumMap<>(levels);
        }
    }

    /** Keeps one received level. */
    public static void keepLevel(Map levels, BatteryLevel level) {
        levels.put(level.getBattery(), level.getLevel());
    }
}
