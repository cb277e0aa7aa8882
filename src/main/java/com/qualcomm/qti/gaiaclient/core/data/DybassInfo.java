/*
 * Holds a single constant, DYBASS_STATE, which is the key for that state.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum DybassInfo {
    DYBASS_STATE
}
