// Stands in for the GAIA client SDK's GetLedRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;

/** Asks the device for Led information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetLedRequest extends PluginRequest<LedPlugin> {
    public GetLedRequest(final LedInfo info) {
        super(null, QTILManager::getLedPlugin, plugin -> plugin.fetch(info));
    }
}
