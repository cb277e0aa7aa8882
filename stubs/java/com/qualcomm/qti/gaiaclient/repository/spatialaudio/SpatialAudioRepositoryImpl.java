// Stands in for the GAIA client SDK's spatial audio repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.spatialaudio;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SpatialAudioSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetSpatialAudioRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetSpatialAudioRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the spatial audio requests; what the device answers goes to the callback. */
public final class SpatialAudioRepositoryImpl extends CallbackRepository implements SpatialAudioRepository {
    private final SpatialAudioSubscriber subscriber = new SpatialAudioSubscriber() {
        @Override
        public void onInfo(SpatialAudioInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == SpatialAudioInfo.SpatialAudioState) {
                callback.onSpatialAudioStateReceived((Integer) value != 0);
            } else if (info == SpatialAudioInfo.HeadTrackingState) {
                callback.onHeadTrackingStateReceived((Integer) value);
            }
        }

        @Override
        public void onError(SpatialAudioInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchSpatialAudioInfo(Context context, SpatialAudioInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetSpatialAudioRequest(info));
    }

    @Override
    public void setSpatialAudioState(Context context, boolean state) {
        GaiaClientService.getRequestManager().execute(context, new SetSpatialAudioRequest(null, SpatialAudioInfo.SpatialAudioState, state ? 1 : 0));
    }

    @Override
    public void setHeadTrackingState(Context context, int state) {
        GaiaClientService.getRequestManager().execute(context, new SetSpatialAudioRequest(null, SpatialAudioInfo.HeadTrackingState, state));
    }
}
