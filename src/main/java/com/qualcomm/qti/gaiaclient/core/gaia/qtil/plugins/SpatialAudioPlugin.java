package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SpatialAudioPublisher;

/**
 * Interface to define a Plugin for the Spatial Audio SDK feature.
 */

public interface SpatialAudioPlugin {
    /**
     * Fetches the Spatial Audio Information. The Spatial Audio Publisher should be notified of the
     * full information through the {@link SpatialAudioPublisher#onInfoResult(SpatialAudioInfo)}
     * method after the confirmation is received.
     * @param info The SpatialAudioInfo to contain the Spatial Audio Information.
     * @return True if the Spatial Audio Information has been successfully fetched, False otherwise.
     */
    boolean fetch(SpatialAudioInfo info);

    /**
     * Sets the information contained in the specified {@link SpatialAudioInfo} or specified mask onto the device.
     * @param info The {@link SpatialAudioInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link SpatialAudioInfo} to set.
     */
    void setInfo(SpatialAudioInfo info, int mask);

    /**
     * Gets the Spatial Audio publication manager.
     * @return The Spatial Audio Publisher.
     */
    SpatialAudioPublisher getSpatialAudioPublisher();
}
