// Stands in for the GAIA client SDK's SetSpatialAudioRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SpatialAudioPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets SpatialAudio information on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetSpatialAudioRequest extends PluginRequest<SpatialAudioPlugin> {
    public SetSpatialAudioRequest(final RequestListener<Void, Void, Reason> listener, final SpatialAudioInfo info, final int value) {
        super(listener, QTILManager::getSpatialAudioPlugin, plugin -> plugin.setInfo(info, value));
    }
}
