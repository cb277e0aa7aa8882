/*
 * Holds a single constant, PowerOff, the only power control value.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum PowerControlInfo {
    PowerOff;
}
