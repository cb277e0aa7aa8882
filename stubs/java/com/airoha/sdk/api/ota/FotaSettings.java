// Stands in for the vendor SDK's FotaSettings (com.airoha.sdk.api.ota): what a firmware transfer is
// told: the image file of each side, the target, the mode, the battery floor and the flash length
// compared per request.
package com.airoha.sdk.api.ota;

public class FotaSettings {
    private String leftBinFilePath;
    private String rightBinFilePath;
    private FotaTargetEnum fotaTarget = FotaTargetEnum.Dual;
    private FotaModeEnum fotaMode = FotaModeEnum.Active;
    private int batteryLevelThrd;
    private int partialReadFlashLengthKB;

    public String getLeftBinFilePath() {
        return leftBinFilePath;
    }

    public void setLeftBinFilePath(String path) {
        leftBinFilePath = path;
    }

    public String getRightBinFilePath() {
        return rightBinFilePath;
    }

    public void setRightBinFilePath(String path) {
        rightBinFilePath = path;
    }

    public FotaTargetEnum getFotaTarget() {
        return fotaTarget;
    }

    public void setFotaTarget(FotaTargetEnum target) {
        fotaTarget = target;
    }

    public FotaModeEnum getFotaMode() {
        return fotaMode;
    }

    public void setFotaMode(FotaModeEnum mode) {
        fotaMode = mode;
    }

    public int getBatteryLevelThrd() {
        return batteryLevelThrd;
    }

    public void setBatteryLevelThrd(int level) {
        batteryLevelThrd = level;
    }

    public int getPartialReadFlashLengthKB() {
        return partialReadFlashLengthKB;
    }

    public void setPartialReadFlashLengthKB(int kilobytes) {
        partialReadFlashLengthKB = kilobytes;
    }

    public enum FotaTargetEnum {
        Single,
        Dual
    }

    public enum FotaModeEnum {
        Active,
        Background,
        Adaptive
    }
}
