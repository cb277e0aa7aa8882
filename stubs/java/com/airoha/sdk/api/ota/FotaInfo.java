// Stands in for the vendor SDK's FotaInfo (com.airoha.sdk.api.ota): the firmware versions a FOTA
// control read, this device's own first, then its partner's (null without a partner).
package com.airoha.sdk.api.ota;

public class FotaInfo {
    private final String agentVersion;
    private final String partnerVersion;

    public FotaInfo(String agentVersion, String partnerVersion) {
        this.agentVersion = agentVersion;
        this.partnerVersion = partnerVersion;
    }

    public String getAgentVersion() {
        return agentVersion;
    }
}
