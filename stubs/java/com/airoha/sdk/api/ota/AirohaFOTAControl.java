// Stands in for the vendor SDK's AirohaFOTAControl (com.airoha.sdk.api.ota): the firmware-update
// control of a connected device, and the listener of its progress and status.
package com.airoha.sdk.api.ota;

import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.utils.FotaStatus;

public interface AirohaFOTAControl {
    boolean applyNewFirmware(int batteryThreshold);

    void destroy();

    int getCurrentProgress();

    AirohaDevice getDevice();

    FotaStatus getOTAStatus();

    void postTransferCleanup();

    void preTransferInit();

    FotaInfo requestDFUInfo();

    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target);

    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target);

    void registerOTAStatusListener(AirohaFOTAStatusListener listener);

    void unregisterOTAStatusListener(AirohaFOTAStatusListener listener);

    boolean startDataTransfer(FotaSettings settings, AirohaFOTAStatusListener listener);

    boolean stopDataTransfer();

    interface AirohaFOTAStatusListener {
        void onFotaProgressChanged(int progress);

        void onFotaStatusChanged(FotaStatus status);
    }
}
