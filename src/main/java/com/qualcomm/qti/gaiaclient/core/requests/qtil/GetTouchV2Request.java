package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV2Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get TWS TouchV2 module info. This request will get all infos specified by {@link #info}
 * or all supported info if {@link #info} is equal to {@code null}.<p>
 * An extension of this request is given when specifying parameters to get. Parameters describe
 * what info must be fetched. They are specific to the version of the protocol. If not specified,
 * then it is implied that all parameters must be fetched.
 */
public class GetTouchV2Request extends Request<Void, Void, Reason> {

    /**
     * The info to get.
     */
    private final TouchV2Info info;

    /**
     * The other parameters to fetch or {@code null} if not specified.
     */
    private final Object parameters;

    /**
     * Creates a request to get TouchV2 info.
     *
     * @param info The info to get or {@code null} to fetch all supported infos.
     */
    public GetTouchV2Request(final TouchV2Info info) {
        super(null);
        this.info = info;
        // Always null, so run() always takes the fetch branch. A non-null value would skip the
        // fetch but still complete.
        this.parameters = null;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        TouchV2Plugin plugin = GaiaClientService.getQtilManager().getTouchV2Plugin();

        if (plugin != null) {
            // A null info asks the plugin for every supported info.
            if (parameters == null) plugin.fetch(this.info);

            // Completes straight after dispatch, whether or not a fetch was issued, and carries no
            // data.
            onComplete(null);

        } else {
            // Fails with a null reason when no TouchV2 plugin is available.
            onError(null);
        }
    }
}
