// Stands in for the GAIA client SDK's GetCodecRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CodecPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for Codec information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetCodecRequest extends Request<Void, Void, Reason> {
    private final CodecInfo info;

    public GetCodecRequest(final CodecInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        CodecPlugin plugin = GaiaClientService.getQtilManager().getCodecPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
