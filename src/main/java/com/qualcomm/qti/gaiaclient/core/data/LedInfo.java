/*
 * Holds a single constant, LED_STATE, which is the key for the LED state.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum LedInfo {
    LED_STATE
}
