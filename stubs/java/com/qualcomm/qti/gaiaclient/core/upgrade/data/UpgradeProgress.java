// Stands in for the GAIA client SDK's upgrade progress event (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/** One upgrade event: the kind, the state, the upload progress in percent, or a confirmation asked for. */
public final class UpgradeProgress {
    private final UpgradeInfoType type;
    private final UpgradeState state;
    private final Double uploadProgress;
    private final UpgradeConfirmation confirmation;

    private UpgradeProgress(UpgradeInfoType type, UpgradeState state, Double uploadProgress, UpgradeConfirmation confirmation) {
        this.type = type;
        this.state = state;
        this.uploadProgress = uploadProgress;
        this.confirmation = confirmation;
    }

    public static UpgradeProgress state(UpgradeState state) {
        return new UpgradeProgress(UpgradeInfoType.STATE, state, null, null);
    }

    public static UpgradeProgress progress(UpgradeState state, double percent) {
        return new UpgradeProgress(UpgradeInfoType.PROGRESS, state, percent, null);
    }

    public static UpgradeProgress confirmation(UpgradeState state, UpgradeConfirmation confirmation) {
        return new UpgradeProgress(UpgradeInfoType.CONFIRMATION, state, null, confirmation);
    }

    public UpgradeInfoType getType() {
        return type;
    }

    public UpgradeState getState() {
        return state;
    }

    public Double getUploadProgress() {
        return uploadProgress;
    }

    public UpgradeConfirmation getConfirmation() {
        return confirmation;
    }
}
