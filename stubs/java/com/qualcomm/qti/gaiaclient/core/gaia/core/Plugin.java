// Stands in for the GAIA client SDK's plugin base type (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core;

/** A feature plugin: started once the device has listed its feature, stopped when the link goes. */
public abstract class Plugin {
    private volatile RunningStatus status = RunningStatus.STOPPED;

    public RunningStatus getStatus() {
        return status;
    }

    /** Starts the plugin; a started plugin stays as it is. */
    public void start() {
        if (status == RunningStatus.STARTED) {
            return;
        }
        status = RunningStatus.STARTED;
        onStarted();
    }

    /** Stops the plugin; a stopped plugin stays as it is. */
    public void stop() {
        if (status == RunningStatus.STOPPED) {
            return;
        }
        status = RunningStatus.STOPPED;
        onStopped();
    }

    protected abstract void onStarted();

    protected abstract void onStopped();
}
