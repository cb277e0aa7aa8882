package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get TWS TouchV4 module info.
 */
public class GetTouchV4Request extends Request<Void, Void, Reason> {

    /**
     * The info to get or {@code null} to fetch all supported infos.
     */
    private final TouchV4Info info;

    /**
     * Creates a request to get TouchV4 infos.
     *
     * @param info The info to get or {@code null} to fetch all supported infos.
     */
    public GetTouchV4Request(final TouchV4Info info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        TouchV4Plugin plugin = GaiaClientService.getQtilManager().getTouchV4Plugin();

        if (plugin != null) {
            // There is no parameters check here, so every run issues the fetch. A null info means
            // all supported infos.
            plugin.fetch(this.info);
            onComplete(null);

        } else {
            // A missing plugin is reported as NOT_SUPPORTED.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
