package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.PowerTimeoutPublisher;

/**
 * Interface to define a Plugin for PowerTimeout SDK feature.
 */

public interface PowerTimeoutPlugin {
    /**
     * Fetches the PowerTimeout Information. The PowerTimeout Publisher should be notified of the
     * full information through the {@link PowerTimeoutPublisher#onInfoResult(PowerTimeoutInfo)}
     * method after the confirmation is received.
     * @param info The PowerTimeoutInfo to contain the PowerTimeout Information.
     * @return True if the PowerTimeout Information has been successfully fetched, False otherwise.
     */
    boolean fetch(PowerTimeoutInfo info);

    /**
     * Sets the information contained in the specified {@link PowerTimeoutInfo} with the specified data onto the device.
     * @param info The {@link PowerTimeoutInfo} that contains the information to set with is valid or not.
     * @param powerOffData The data to set for the {@link PowerTimeoutInfo}.
     */
    void setInfo(PowerTimeoutInfo info, byte[] powerOffData);


    /**
     * Gets the PowerTimeout publication manager.
     * @return The PowerTimeout Publisher.
     */
    PowerTimeoutPublisher getPowerTimeoutPublisher();
}
