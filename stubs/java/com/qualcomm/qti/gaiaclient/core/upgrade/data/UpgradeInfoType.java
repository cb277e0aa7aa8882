// Stands in for the GAIA client SDK's upgrade event kinds (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/** What an upgrade event tells: a new state, upload progress, or a confirmation the device asks for. */
public enum UpgradeInfoType {
    STATE,
    PROGRESS,
    CONFIRMATION
}
