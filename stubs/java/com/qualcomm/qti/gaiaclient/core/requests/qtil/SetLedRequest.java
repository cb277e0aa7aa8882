// Stands in for the GAIA client SDK's SetLedRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Led information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetLedRequest extends PluginRequest<LedPlugin> {
    public SetLedRequest(final RequestListener<Void, Void, Reason> listener, final LedInfo info, final int value) {
        super(listener, QTILManager::getLedPlugin, plugin -> plugin.setInfo(info, value));
    }
}
