// Stands in for the GAIA client SDK's gesture-configuration feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

public interface GestureConfigurationPlugin {
    void resetToDefault();
}
