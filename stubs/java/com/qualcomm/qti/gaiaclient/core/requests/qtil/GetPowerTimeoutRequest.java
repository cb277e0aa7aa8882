// Stands in for the GAIA client SDK's GetPowerTimeoutRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;

/** Asks the device for PowerTimeout information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetPowerTimeoutRequest extends PluginRequest<PowerTimeoutPlugin> {
    public GetPowerTimeoutRequest(final PowerTimeoutInfo info) {
        super(null, QTILManager::getPowerTimeoutPlugin, plugin -> plugin.fetch(info));
    }
}
