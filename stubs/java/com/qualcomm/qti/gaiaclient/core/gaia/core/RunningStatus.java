// Stands in for the GAIA client SDK's plugin running status (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core;

public enum RunningStatus {
    STOPPED,
    STARTED
}
