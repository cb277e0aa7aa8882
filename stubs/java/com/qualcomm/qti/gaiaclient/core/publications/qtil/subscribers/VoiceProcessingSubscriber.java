// Stands in for the GAIA client SDK's VoiceProcessing subscriber (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceEnhancement;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceEnhancementConfiguration;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

import java.util.ArrayList;

public interface VoiceProcessingSubscriber extends Subscriber {
    @Override
    default Subscription getSubscription() {
        return CoreSubscription.VOICE_PROCESSING;
    }

    void onConfiguration(VoiceEnhancementConfiguration configuration);

    void onEnhancements(ArrayList<VoiceEnhancement> enhancements);

    void onError(VoiceProcessingInfo info, Reason reason);
}
