// Stands in for the GAIA client SDK's gesture-configuration info keys (outside code; only named by this app's dispatcher).
package com.qualcomm.qti.gaiaclient.core.data;

public enum GestureConfigurationInfo {
}
