// Stands in for the GAIA client SDK's GetSpatialAudioRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SpatialAudioPlugin;

/** Asks the device for SpatialAudio information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetSpatialAudioRequest extends PluginRequest<SpatialAudioPlugin> {
    public GetSpatialAudioRequest(final SpatialAudioInfo info) {
        super(null, QTILManager::getSpatialAudioPlugin, plugin -> plugin.fetch(info));
    }
}
