package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.GainPublisher;

/**
 * Interface to define a Plugin for the Gain SDK feature.
 */

public interface GainPlugin {
    /**
     * Fetches the Gain Information. The Gain Publisher should be notified of the
     * full information through the {@link GainPublisher#onInfoResult(GainInfo)}
     * method after the confirmation is received.
     * @param info The GainInfo to contain the Gain Information.
     * @return True if the Gain Information has been successfully fetched, False otherwise.
     */
    boolean fetch(GainInfo info);

    /**
     * Sets the specified Gain Index onto the device.
     * The Gain Publisher should be notified of the result of this command through
     * the {@link GainPublisher#onSettingGainIndexResult(int)} method.
     * @param index The Gain Index to set.
     */
    void setGainIndex(int index);

    /**
     * Sets the information contained in the specified {@link GainInfo} or specified mask onto the device.
     * @param info The {@link GainInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link GainInfo} to set.
     */
    void setInfo(GainInfo info, int mask);

    /**
     * Gets the Gain publication manager.
     * @return The Gain Publisher.
     */
    GainPublisher getGainPublisher();
}
