// Stands in for the GAIA client SDK's GetOnebringtwoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;

/** Asks the device for Onebringtwo information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetOnebringtwoRequest extends PluginRequest<OnebringtwoPlugin> {
    public GetOnebringtwoRequest(final OnebringtwoInfo info) {
        super(null, QTILManager::getOnebringtwoPlugin, plugin -> plugin.fetch(info));
    }
}
