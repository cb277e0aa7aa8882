// Stands in for the GAIA client SDK's notification starter (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/** What to run once a registration the device was asked for is done, or has failed. */
public final class PluginStarter {
    public interface OnErrorRunnable {
        void run(Reason reason);
    }

    private final Runnable onStarted;
    private final OnErrorRunnable onError;

    public PluginStarter(Runnable onStarted, OnErrorRunnable onError) {
        this.onStarted = onStarted;
        this.onError = onError;
    }

    public void onStarted() {
        if (onStarted != null) {
            onStarted.run();
        }
    }

    public void onError(Reason reason) {
        if (onError != null) {
            onError.run(reason);
        }
    }
}
