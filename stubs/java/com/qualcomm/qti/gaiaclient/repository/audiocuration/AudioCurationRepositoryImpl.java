// Stands in for the GAIA client SDK's audio-curation (ANC) repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audiocuration;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetACInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetACModeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetANCActionRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the ANC requests; the mode and the switch configuration go to the callback as they come. */
public final class AudioCurationRepositoryImpl extends CallbackRepository implements AudioCurationRepository {
    private final AudioCurationSubscriber subscriber = new AudioCurationSubscriber() {
        @Override
        public void onInfo(ACInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == ACInfo.MODE) {
                callback.onANCModeReceived((Integer) value);
            } else if (info == ACInfo.CURRENT_ANC_SWITCH_CONF) {
                callback.onANCActionReceived((byte[]) value);
            }
        }

        @Override
        public void onError(ACInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchACInfo(Context context, ACInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetACInfoRequest(info));
    }

    /** The configuration applies at once and stays: it is both the pre and the settled actions. */
    @Override
    public void setANCActions(Context context, byte[] actions) {
        GaiaClientService.getRequestManager().execute(context, new SetANCActionRequest(actions, actions));
    }

    @Override
    public void setMode(Context context, int mode) {
        GaiaClientService.getRequestManager().execute(context, new SetACModeRequest(mode));
    }
}
