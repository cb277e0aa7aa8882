package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DybassPublisher;

/**
 * Interface to define a Plugin for the DybBass SDK feature.
 */

public interface DybassPlugin {
    /**
     * Fetches the DybBass Information. The DybBass Publisher should be notified of the
     * full information through the {@link DybassPublisher#onInfoResult(DybassInfo)}
     * method after the confirmation is received.
     * @param info The DybassInfo to contain the DybBass Information.
     * @return True if the DybBass Information has been successfully fetched, False otherwise.
     */
    boolean fetch(DybassInfo info);

    /**
     * Sets the specified DybBass State onto the device.
     * The DybBass Publisher should be notified of the result of this command through
     * the {@link DybassPublisher#onSettingDybBassResult(boolean)} method.
     * @param state The Dybass State to set.
     */
    void setDybassState(boolean state);

    /**
     * Sets the information contained in the specified {@link DybassInfo} or specified mask onto the device.
     * @param info The {@link DybassInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link DybassInfo} to set.
     */
    void setInfo(DybassInfo info, int mask);

    /**
     * Gets the DybBass publication manager.
     * @return The DybBass Publisher.
     */
    DybassPublisher getSybassPublisher();
}
