// Stands in for the GAIA client SDK's battery level (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery;

/** The level of one battery, in percent. */
public final class BatteryLevel {
    private final Battery battery;
    private final int level;

    public BatteryLevel(Battery battery, int level) {
        this.battery = battery;
        this.level = level;
    }

    public Battery getBattery() {
        return battery;
    }

    public int getLevel() {
        return level;
    }
}
