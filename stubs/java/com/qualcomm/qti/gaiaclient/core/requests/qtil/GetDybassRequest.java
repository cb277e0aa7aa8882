// Stands in for the GAIA client SDK's GetDybassRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.DybassPlugin;

/** Asks the device for Dybass information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetDybassRequest extends PluginRequest<DybassPlugin> {
    public GetDybassRequest(final DybassInfo info) {
        super(null, QTILManager::getDybassPlugin, plugin -> plugin.fetch(info));
    }
}
