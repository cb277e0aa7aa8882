// Stands in for the GAIA client SDK's request listener (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.core;

/** Hears how a request ends: R is its result, P its progress, E its error. */
public interface RequestListener<R, P, E> {
    void onProgress(P progress);

    void onComplete(R result);

    void onError(E error);
}
