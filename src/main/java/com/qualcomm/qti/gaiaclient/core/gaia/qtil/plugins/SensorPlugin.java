package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SensorPublisher;

/**
 * Interface to define a Plugin for the Sensor SDK feature.
 */

public interface SensorPlugin {
    /**
     * Fetches the Sensor Information. The Sensor Publisher should be notified of the
     * full information through the {@link SensorPublisher#onInfoResult(SensorInfo)}
     * method after the confirmation is received.
     * @param info The SensorInfo to contain the Sensor Information.
     * @return True if the Sensor Information has been successfully fetched, False otherwise.
     */
    boolean fetch(SensorInfo info);

    /**
     * Sets the specified Sensor State onto the device. If 0 then Sersor Unrelated,
     * If 1,then wear, If 2 , then not wear. If 3, then detection proceeding.
     * The Sensor Publisher should be notified of the result of this command through
     * the {@link SensorPublisher#onSettingSensorStateResult(int)} method.
     * @param info The Sensor Information to set.
     */
    void setSensorState(int info);

    /**
     * Sets the information contained in the specified {@link SensorInfo} or specified mask onto the device.
     * @param info The {@link SensorInfo} that contains the information to set with is valid or not.
     * @param mask The mask to select the information from the {@link SensorInfo} to set.
     */
    void setInfo(SensorInfo info, int mask);

    /**
     * Gets the Sensor publication manager.
     * @return The Sensor Publisher.
     */
    SensorPublisher getSensorPublisher();
}
