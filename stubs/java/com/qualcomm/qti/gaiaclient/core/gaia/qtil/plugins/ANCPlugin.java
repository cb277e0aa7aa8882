// Stands in for the GAIA client SDK's ANC feature plugin (outside code; this app only tests whether one runs).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

public interface ANCPlugin {
}
