package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get the information about V2Voice library.
 */
public class GetVoiceInfoRequest extends Request<Void, Void, Void> {

    /**
     * The info to get.
     */
    private final VoiceInfo info;

    /**
     * Creates a request to get info from V2Voice library.
     * @param info The info to get or {@code null} to fetch all supported infos.
     */
    public GetVoiceInfoRequest(final VoiceInfo info) {
        super(null);
        this.info = info;
        // Always null, so run() always fetches.
        this.parameters = null;
    }

    /**
     * The other parameters to fetch or {@code null} if not specified.
     */
    private final Object parameters;

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        VoicePlugin plugin = GaiaClientService.getQtilManager().getVoicePlugin();

        if (plugin != null) {
            // A null info fetches all supported infos. Completion follows the fetch directly and
            // carries no data.
            if (parameters == null) plugin.fetchInfo(info);
            onComplete(null);

        } else {
            // The error type is Void, so a missing voice plugin fails without a reason.
            onError(null);
        }
    }
}
