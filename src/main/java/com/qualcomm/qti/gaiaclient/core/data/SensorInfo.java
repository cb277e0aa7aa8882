/*
 * Holds a single constant, SENSOR_STATE, which is the key for the sensor state.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum SensorInfo {
    SENSOR_STATE
}
