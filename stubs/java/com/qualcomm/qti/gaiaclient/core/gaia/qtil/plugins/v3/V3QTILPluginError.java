// Stands in for the GAIA client SDK's QTIL plugin error (outside code; this app only names it in a signature).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

public enum V3QTILPluginError {
}
