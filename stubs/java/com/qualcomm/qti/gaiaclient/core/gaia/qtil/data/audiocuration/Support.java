// Stands in for the GAIA client SDK's audio-curation support type (outside code; this app only names it in a lambda).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public enum Support {
}
