// Stands in for the GAIA client SDK's LED repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.led;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LedSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLedRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLedRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the LED requests; what the device answers goes to the callback. */
public final class LedRepositoryImpl extends CallbackRepository implements LedRepository {
    private final LedSubscriber subscriber = new LedSubscriber() {
        @Override
        public void onInfo(LedInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == LedInfo.LED_STATE) {
                callback.onLedStateReceived((Boolean) value);
            }
        }

        @Override
        public void onError(LedInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchLedInfo(Context context, LedInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetLedRequest(info));
    }

    @Override
    public void setLedState(Context context, boolean state) {
        GaiaClientService.getRequestManager().execute(context, new SetLedRequest(null, LedInfo.LED_STATE, state ? 1 : 0));
    }
}
