package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LedPublisher;

/**
 * Interface to define a Plugin for the LED SDK feature.
 */

public interface LedPlugin {
    /**
     * Fetches the LED Information. The LED Publisher should be notified of the
     * full information through the {@link LedPublisher#onInfoResult(LedInfo)}
     * method after the confirmation is received.
     * @param info The LedInfo to contain the LED Information.
     * @return True if the LED Information has been successfully fetched, False otherwise.
     */
    boolean fetch(LedInfo info);

    /**
     * Sets the specified LED Index onto the device.
     * The LED Publisher should be notified of the result of this command through
     * the {@link LedPublisher#onSettingLedStateResult(boolean)}  method.
     * @param index The LED Index to set.
     */
    void setLedState(int index);

    /**
     * Sets the information contained in the specified {@link LedInfo} or specified mask onto the device.
     * @param info The {@link LedInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link LedInfo} to set.
     */
    void setInfo(LedInfo info, int mask);

    /**
     * Gets the LED publication manager.
     * @return The LED Publisher.
     */
    LedPublisher getLedPublisher();
}
