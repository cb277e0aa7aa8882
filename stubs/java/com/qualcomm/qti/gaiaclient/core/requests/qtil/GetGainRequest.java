// Stands in for the GAIA client SDK's GetGainRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GainPlugin;

/** Asks the device for Gain information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetGainRequest extends PluginRequest<GainPlugin> {
    public GetGainRequest(final GainInfo info) {
        super(null, QTILManager::getGainPlugin, plugin -> plugin.fetch(info));
    }
}
