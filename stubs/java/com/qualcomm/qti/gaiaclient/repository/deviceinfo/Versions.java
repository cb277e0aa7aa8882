// Stands in for the GAIA client SDK's device versions (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.deviceinfo;

/** The versions read from the device; null until read. */
public final class Versions {
    private final String application;

    public Versions(String application) {
        this.application = application;
    }

    public String getApplication() {
        return application;
    }
}
