/*
 * Pairs each flow-control direction, TX and RX, with its ProtocolInfo constant and can map back
 * from that constant.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.basic.ProtocolInfo;

public enum FlowControlInfo {
    TX(ProtocolInfo.TX_FLOW_CONTROL), RX(ProtocolInfo.RX_FLOW_CONTROL);

    /**
     * Built once, so that lookups do not copy values() on every call.
     */
    private static final FlowControlInfo[] VALUES = values();

    private final ProtocolInfo protocolInfo;

    FlowControlInfo(ProtocolInfo protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    /**
     * Returns null for any ProtocolInfo other than these two.
     */
    public static FlowControlInfo valueOf(ProtocolInfo protocolInfo) {
        for (FlowControlInfo info : VALUES)
            if (info.protocolInfo == protocolInfo) return info;

        return null;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }
}
