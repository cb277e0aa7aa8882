/*
 * Two keys: one for the power-off timeout and one for the standby timeout.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum PowerTimeoutInfo {
    PowerOffTimeout, StandbyTimeout
}
