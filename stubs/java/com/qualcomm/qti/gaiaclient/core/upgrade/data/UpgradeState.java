// Stands in for the GAIA client SDK's upgrade states (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeState {
    INITIALISATION,
    UPLOAD,
    VALIDATION,
    VERIFICATION,
    COMPLETE,
    ABORTING,
    ABORTED,
    END
}
