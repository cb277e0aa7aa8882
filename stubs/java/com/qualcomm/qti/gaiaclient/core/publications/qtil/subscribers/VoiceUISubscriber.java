// Stands in for the GAIA client SDK's VoiceUI subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.List;

public interface VoiceUISubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.VOICE_UI;
    }

    void onSupportedAssistants(List<VoiceAssistant> assistants);

    void onSelectedAssistant(VoiceAssistant assistant);
}
