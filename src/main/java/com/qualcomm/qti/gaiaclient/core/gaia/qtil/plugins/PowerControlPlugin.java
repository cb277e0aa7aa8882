package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.PowerControlInfo;

/**
 * Interface to define a Plugin for the PowerControl SDK feature.
 */

public interface PowerControlPlugin {
    /**
     * Sets the specified power off value onto the device.
     * @param powerOff The power off value to set.
     */
    void setPowerOff(int powerOff);

    /**
     * Sets the information contained in the specified {@link PowerControlInfo} or specified mask onto the device.
     * @param info The {@link PowerControlInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link PowerControlInfo} to set.
     */
    void setInfo(PowerControlInfo info, int mask);
}
