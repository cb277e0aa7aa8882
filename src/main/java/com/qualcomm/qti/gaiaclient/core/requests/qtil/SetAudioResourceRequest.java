package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioResourcePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to send set audio resources.
 */
public class SetAudioResourceRequest extends Request<Void, Void, Reason> {

    /**
     * The info to set.
     */
    private final AudioResourceInfo info;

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
    public SetAudioResourceRequest(final RequestListener<Void, Void, Reason> listener,
                                   final AudioResourceInfo info,
                                   final int value) {
        // The listener receives completion, or NOT_SUPPORTED when no audio resource plugin is
        // available.
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioResourcePlugin plugin = GaiaClientService.getQtilManager().getAudioResourcePlugin();

        if (plugin != null) {
            // No range check is made here; the value is passed to the plugin as given.
            plugin.setInfo(this.info, this.value);
            // Completion follows the call directly and carries no result.
            onComplete(null);

        } else {
            // A missing plugin yields NOT_SUPPORTED.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
