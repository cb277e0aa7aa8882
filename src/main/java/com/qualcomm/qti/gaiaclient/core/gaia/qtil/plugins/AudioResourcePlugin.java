package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioResourcePublisher;

/**
 * Interface to define a Plugin for the Audio Resource SDK feature.
 */

public interface AudioResourcePlugin
{
    /**
     * Fetches the Audio Resource Information. The Audio Resource Publisher should be notified of the
     * full information through the {@link AudioResourcePublisher#onInfoResult(com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo)}
     * method after the confirmation is received.
     * @param info The AudioResourceInfo to contain the Audio Resource Information.
     * @return True if the Audio Resource Information has been successfully fetched, False otherwise.
     */
    boolean fetch(AudioResourceInfo info);

    /**
     * Sets the specified Audio Resource onto the device.
     * The Audio Resource Publisher should be notified of the result of this command through
     * the {@link AudioResourcePublisher#onSetAudioResourceResult(int)} method.
     * @param resource The new Audio Resource.
     */
    void setAudioResource(int resource);

    /**
     * Sets the information contained in the specified {@link AudioResourceInfo} or specified mask onto the device.
     * @param info The {@link AudioResourceInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link AudioResourceInfo} to set.
     */
    void setInfo(AudioResourceInfo info, int mask);

    /**
     * Gets the Audio Resource publication manager.
     * @return The Audio Resource Publisher.
     */
    AudioResourcePublisher getAudioResourcePublisher();
}
