// Stands in for the GAIA client SDK's gesture type (outside code; this app only names it in a dispatcher).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures;

public enum Gesture {
}
