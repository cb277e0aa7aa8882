/*
 * Holds a single constant, GAIN_INDEX, which is the key for the gain index.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum GainInfo {
    GAIN_INDEX
}
