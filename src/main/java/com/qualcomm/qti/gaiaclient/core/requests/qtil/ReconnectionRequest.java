/*
 * Tells the transport manager to reconnect and completes the request right after that call
 * returns.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to reconnect.
 */
public class ReconnectionRequest extends Request<Void, Void, Void> {

    /**
     * Constructor.
     */
    public ReconnectionRequest() {
        super(null);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        GaiaClientService.getTransportManager().reconnect();
        // No plugin is looked up here, so this request has no error path.
        onComplete(null);
    }
}
