// Stands in for the GAIA client SDK's request manager (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.core;

import android.content.Context;

/**
 * Runs requests. Each one runs at once on the calling thread: a request only hands work to a
 * plugin, which sends its packets through the link's own thread, so nothing here waits.
 */
public final class RequestManager {
    public void execute(Context context, Request<?, ?, ?> request) {
        request.run(context);
    }
}
