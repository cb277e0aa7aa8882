// Stands in for the GAIA client SDK's VoiceEnhancement type (outside code; this app only names it in signatures).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public final class VoiceEnhancement {
}
