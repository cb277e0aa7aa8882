// Stands in for the GAIA client SDK's battery feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;

import java.util.Set;

public interface BatteryPlugin {
    void fetchSupportedBatteries();

    void fetchBatteryLevels(Set<Battery> batteries);
}
