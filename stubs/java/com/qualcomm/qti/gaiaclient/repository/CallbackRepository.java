// Stands in for the common plumbing of the GAIA client SDK's repositories that hand what the device answers to the app's callback (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

/** Keeps the app's callback (set through setCallback) and subscribes the repository's subscriber on init. */
public abstract class CallbackRepository {
    protected RepositoryCallback callback;

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    /** The subscriber that hands the device's answers to the callback. */
    protected abstract Subscriber subscriber();

    public void init() {
        GaiaClientService.getPublicationManager().subscribe(subscriber());
    }

    /** Nothing is kept here: the values go straight to the callback. */
    public void reset() {
    }
}
