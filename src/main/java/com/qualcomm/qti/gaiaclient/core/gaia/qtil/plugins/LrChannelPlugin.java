package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LrChannelPublisher;

/**
 * Interface to define a Plugin for the LR Channel SDK feature.
 */

public interface LrChannelPlugin {
    /**
     * Fetches the Lr Channel Information. The Lr Channel Publisher should be notified of the
     * full information through the {@link LrChannelPublisher#onInfoResult(LrChannelInfo)}
     * method after the confirmation is received.
     * @param info The LrChannelInfo to contain the Lr Channel Information.
     * @return True if the Lr Channel Information has been successfully fetched, False otherwise.
     */
    boolean fetch(LrChannelInfo info);

    /**
     * Sets the specified Lr Channel to Revered onto the device if 0,
     *  to non reversed if 1 , to return to the default state if 2.
     * The Lr Channel Publisher should be notified of the result of this command through
     * the {@link LrChannelPublisher#onSettingLrChannelResult(int)}  method.
     * @param index The LR Channel Reversed to set.
     */
    void setLrChannelReversed(int index);

    /**
     * Sets the information contained in the specified {@link LrChannelInfo} or specified mask onto the device.
     * @param info The {@link LrChannelInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link LrChannelInfo} to set.
     */
    void setInfo(LrChannelInfo info, int mask);

    /**
     * Gets the Lr Channel publication manager.
     * @return The Lr Channel Publisher.
     */
    LrChannelPublisher getLrChannelPublisher();
}
