/*
 * An immutable pair made of an enabled flag and a timeout.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public class PowerTimeoutSetting {
    private final boolean enabled;

    /**
     * The timeout is kept even when the setting is disabled, and nothing here checks its range or
     * unit.
     */
    private final int timeout;

    public PowerTimeoutSetting(boolean enabled, int timeout) {
        this.enabled = enabled;
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
