// Stands in for the GAIA client SDK's protocol info keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.basic;

public enum ProtocolInfo {
    TX_FLOW_CONTROL,
    RX_FLOW_CONTROL
}
