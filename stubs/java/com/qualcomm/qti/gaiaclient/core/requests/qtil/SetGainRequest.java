// Stands in for the GAIA client SDK's SetGainRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GainPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Gain information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetGainRequest extends PluginRequest<GainPlugin> {
    public SetGainRequest(final RequestListener<Void, Void, Reason> listener, final GainInfo info, final int value) {
        super(listener, QTILManager::getGainPlugin, plugin -> plugin.setInfo(info, value));
    }
}
