// Stands in for the GAIA client SDK's request base type (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.core;

import android.content.Context;

/**
 * A piece of work a repository asks of the GAIA client. run does the work and ends it with
 * onComplete or onError, which tell the listener, if any, and then call onEnd.
 */
public abstract class Request<R, P, E> {
    private final RequestListener<R, P, E> listener;

    protected Request(RequestListener<R, P, E> listener) {
        this.listener = listener;
    }

    public abstract void run(Context context);

    protected abstract void onEnd();

    protected void onProgress(P progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected void onComplete(R result) {
        if (listener != null) {
            listener.onComplete(result);
        }
        onEnd();
    }

    protected void onError(E error) {
        if (listener != null) {
            listener.onError(error);
        }
        onEnd();
    }
}
