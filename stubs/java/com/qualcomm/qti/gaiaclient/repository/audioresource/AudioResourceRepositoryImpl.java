// Stands in for the GAIA client SDK's audio resource repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audioresource;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioResourceSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAudioResourceRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAudioResourceRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the audio resource requests; what the device answers goes to the callback. */
public final class AudioResourceRepositoryImpl extends CallbackRepository implements AudioResourceRepository {
    private final AudioResourceSubscriber subscriber = new AudioResourceSubscriber() {
        @Override
        public void onInfo(AudioResourceInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == AudioResourceInfo.AudioResource) {
                callback.onAudioResourceReceived((Integer) value);
            }
        }

        @Override
        public void onError(AudioResourceInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchAudioResourceInfo(Context context, AudioResourceInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetAudioResourceRequest(info));
    }

    @Override
    public void setAudioResource(Context context, int resource) {
        GaiaClientService.getRequestManager().execute(context, new SetAudioResourceRequest(null, AudioResourceInfo.AudioResource, resource));
    }
}
