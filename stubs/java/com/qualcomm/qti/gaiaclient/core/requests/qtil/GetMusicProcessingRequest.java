// Stands in for the GAIA client SDK's GetMusicProcessingRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;

/**
 * Asks the device for EQ information; for the user set, bandCount bands (0: all of them).
 * NOT_SUPPORTED without the plugin.
 */
public class GetMusicProcessingRequest extends PluginRequest<MusicProcessingPlugin> {
    public GetMusicProcessingRequest(final MusicProcessingInfo info, final int bandCount) {
        super(null, QTILManager::getMusicProcessingPlugin, plugin -> {
            if (info == MusicProcessingInfo.USER_SET_CONFIGURATION) {
                plugin.fetchUserSetConfiguration(bandCount);
            } else {
                plugin.fetch(info);
            }
        });
    }
}
