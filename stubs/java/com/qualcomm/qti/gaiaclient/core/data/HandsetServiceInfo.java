// Stands in for the GAIA client SDK's handset-service info keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.data;

public enum HandsetServiceInfo {
    MULTIPOINT_TYPE
}
