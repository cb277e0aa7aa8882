// Stands in for the GAIA client SDK's GetBatteryLevelsRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BatteryPlugin;

import java.util.Set;

/** Asks the device for the levels of the given batteries; NOT_SUPPORTED without the plugin. */
public class GetBatteryLevelsRequest extends PluginRequest<BatteryPlugin> {
    public GetBatteryLevelsRequest(final Set<Battery> batteries) {
        super(null, QTILManager::getBatteryPlugin, plugin -> plugin.fetchBatteryLevels(batteries));
    }
}
