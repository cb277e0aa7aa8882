// Stands in for the GAIA client SDK's GetEarbudButtonActionsRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin;

/** Asks the device for the current or the default button actions; NOT_SUPPORTED without the plugin. */
public class GetEarbudButtonActionsRequest extends PluginRequest<EarbudPlugin> {
    public GetEarbudButtonActionsRequest(final boolean current) {
        super(null, QTILManager::getEarbudPlugin, plugin -> {
            if (current) {
                plugin.fetchCurrentEarbudButtonActions();
            } else {
                plugin.fetchDefaultEarbudButtonActions();
            }
        });
    }
}
