package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get TWS TouchV3 module info. This request will get all infos specified by {@link #info}
 * or all supported info if {@link #info} is equals to {@code null}.
 */
public class GetTouchV3Request extends Request<Void, Void, Reason> {

    /**
     * The tag.
     */
    private static final String TAG = "GetTouchV3Request";

    /**
     * The info to get or {@code null} to fetch all supported infos.
     */
    private final TouchV3Info info;

    /**
     * The other parameters to fetch or {@code null} if not specified.
     */
    private final Object parameters;

    /**
     * Creates a request to get TouchV3 infos.
     *
     * @param info The info to get or {@code null} to fetch all supported infos.
     */
    public GetTouchV3Request(final TouchV3Info info) {
        super(null);
        this.info = info;
        // Always null, so run() always issues the fetch.
        this.parameters = null;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        TouchV3Plugin plugin = GaiaClientService.getQtilManager().getTouchV3Plugin();

        if (plugin != null) {
            // A null info fetches all supported infos. Completion follows the fetch directly and
            // carries no data.
            if (parameters == null) plugin.fetch(this.info);
            onComplete(null);

        } else {
            // The requested info is logged before failing, so an unavailable plugin can be traced
            // to the caller's request.
            Log.w(TAG, "TouchV3 plugin is not available for info=" + info);
            // Reported as NOT_SUPPORTED to the listener.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
