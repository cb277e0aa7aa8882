package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.BtAddressPublisher;

/**
 * Interface to define a Plugin for the BT Address SDK feature.
 */

public interface BtAddressPlugin
{
    /**
     * Fetches the BT Address Information. The BT Address Publisher should be notified of the
     * full information through the {@link BtAddressPublisher#onInfoResult(BtAddressInfo)}
     * method after the confirmation is received.
     * @param info The {@link BtAddressInfo} to contain the BT Address Information.
     * @return True if the BT Address Information has been successfully fetched, False otherwise.
     */
    boolean fetch(BtAddressInfo info);

    /**
     * Sets the specified Bluetooth Address Data onto the device.
     * The BT Address Publisher should be notified of the result of this command through
     * the {@link BtAddressPublisher#onSettingBtAddress(int)} method.
     * @param data The new Bluetooth Address Data.
     */
    void setBtAddressData(byte[] data);

    /**
     * Sets the information contained in the specified {@link BtAddressInfo} or specified mask onto the device.
     * @param info The {@link BtAddressInfo} that contains the information to set with is valid or not.
     * @param offset The offset of the information.
     */
    void setInfo(BtAddressInfo info, byte[] offset);

    /**
     * Gets the BT Address publication manager.
     * @return The BT Address Publisher.
     */
    BtAddressPublisher getBtAddressPublisher();
}
