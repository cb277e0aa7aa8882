// Stands in for the GAIA client SDK's GetCodecRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CodecPlugin;

/** Asks the device for Codec information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetCodecRequest extends PluginRequest<CodecPlugin> {
    public GetCodecRequest(final CodecInfo info) {
        super(null, QTILManager::getCodecPlugin, plugin -> plugin.fetch(info));
    }
}
