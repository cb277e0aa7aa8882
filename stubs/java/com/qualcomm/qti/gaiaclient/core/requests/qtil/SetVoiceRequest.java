// Stands in for the GAIA client SDK's SetVoiceRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets Voice information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetVoiceRequest extends PluginRequest<VoicePlugin> {
    public SetVoiceRequest(final RequestListener<Void, Void, Reason> listener, final VoiceInfo info, final int value) {
        super(listener, QTILManager::getVoicePlugin, plugin -> plugin.setInfo(info, value));
    }
}
