// Stands in for the GAIA client SDK's GetLrChannelRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;

/** Asks the device for LrChannel information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetLrChannelRequest extends PluginRequest<LrChannelPlugin> {
    public GetLrChannelRequest(final LrChannelInfo info) {
        super(null, QTILManager::getLrChannelPlugin, plugin -> plugin.fetch(info));
    }
}
