// Stands in for the GAIA client SDK's SetDybassRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.DybassPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Dybass information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetDybassRequest extends PluginRequest<DybassPlugin> {
    public SetDybassRequest(final RequestListener<Void, Void, Reason> listener, final DybassInfo info, final int value) {
        super(listener, QTILManager::getDybassPlugin, plugin -> plugin.setInfo(info, value));
    }
}
