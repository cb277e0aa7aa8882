package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CodecPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to send set codecs.
 */
public class SetCodecRequest extends Request<Void, Void, Reason> {

    /**
     * The info to set.
     */
    private final CodecInfo info;

    /**
     * The new value to use.
     */
    private final int value;

    /**
     * Constructor.
     * @param listener The request listener.
     * @param info The info to set.
     * @param value The new value to use.
     */
    public SetCodecRequest(final RequestListener<Void, Void, Reason> listener,
                           final CodecInfo info,
                           final int value) {
        super(listener);
        this.info = info;
        // Any int is accepted; no range check is made before run().
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        CodecPlugin plugin = GaiaClientService.getQtilManager().getCodecPlugin();

        if (plugin != null) {
            System.out.println("SetCodecRequest run: info=" + this.info+ ", value=" + this.value);
            // The value is passed to the plugin as given.
            plugin.setInfo(this.info, this.value);
            // Completes right after the call, without waiting for a reply, and carries no result.
            onComplete(null);

        } else {
            // A missing codec plugin is reported as NOT_SUPPORTED to the listener.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
