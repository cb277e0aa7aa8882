// Stands in for the GAIA client SDK's voice-UI feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;

public interface VoiceUIPlugin {
    void setSelectedAssistant(VoiceAssistant assistant);
}
