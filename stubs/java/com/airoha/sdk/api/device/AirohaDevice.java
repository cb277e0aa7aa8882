// Stands in for the vendor SDK's AirohaDevice (com.airoha.sdk.api.device): the device a link is
// opened to, with its address, name, protocol and timing strategy.
package com.airoha.sdk.api.device;

import com.airoha.sdk.api.utils.ConnectionProtocol;

public class AirohaDevice {
    private ApiStrategy apiStrategy;
    private String targetAddr;
    private String deviceName;
    private String relatedDeviceMAC;
    private ConnectionProtocol preferredProtocol = ConnectionProtocol.PROTOCOL_SPP;

    public void setApiStrategy(ApiStrategy strategy) {
        apiStrategy = strategy;
    }

    public String getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(String address) {
        targetAddr = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    /** The address of the other bud of a pair, for LE links; null when none was given. */
    public String getRelatedDeviceMAC() {
        return relatedDeviceMAC;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return preferredProtocol;
    }

    public void setPreferredProtocol(ConnectionProtocol protocol) {
        preferredProtocol = protocol;
    }
}
