package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;

/**
 * Interface to define a Plugin for the OneBringTwo SDK feature.
 */

public interface OnebringtwoPlugin {

    /**
     * Fetches the OneBringTwo Information. The OneBringTwo Publisher should be notified of the
     * full information through the {@link OnebringtwoPublisher#onInfoResult(OnebringtwoInfo)}
     * method after the confirmation is received.
     * @param info The OnebringtwoInfo to contain the OneBringTwo Information.
     * @return True if the OneBringTwo Information has been successfully fetched, False otherwise.
     */
    boolean fetch(OnebringtwoInfo info);

    /**
     * Sets the specified OnebringTwo State onto the device.
     * The OneBring Publisher should be notified of the result of this command through
     * the {@link OnebringtwoPublisher#onSettingOnebringResult(int)} method.
     * @param state The OnebringTwo State to set.
     */
    void setOnebringtwoState(int state);

    /**
     * Sets the specified OnebringTwo Timeout onto the device.
     * The OneBring Publisher should be notified of the result of this command through
     * the {@link OnebringtwoPublisher#onSettingOnebringTimeoutResult(int)} method.
     * @param timeout The OnebringTwo Timeout to set.
     */
    void setOnebringtwoTimeout(int timeout);

    /**
     * Sets the information contained in the specified {@link OnebringtwoInfo} with the specified address onto the device.
     * @param info The {@link OnebringtwoInfo} that contains the information to set.
     * @param disconnectAddress The address of the device the information applies to.
     */
    void setInfo(OnebringtwoInfo info, byte[] disconnectAddress);

    /**
     * Requests the device with the specified address to be disconnected.
     * @param disconnectAddress The address of the device to disconnect.
     */
    void disconnectDevice(byte[] disconnectAddress);

    /**
     * Sets the information contained in the specified {@link OnebringtwoInfo} or specified mask onto the device.
     * @param info The {@link OnebringtwoInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link OnebringtwoInfo} to set.
     */
    void setInfo(OnebringtwoInfo info, int mask);

    /**
     * Gets the OneBringTwo publication manager.
     * @return The OnebringTwo Publisher.
     */
    OnebringtwoPublisher getOnebringtwoPublisher();
}
