// Stands in for the GAIA client SDK's L/R channel repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.lrchannel;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LrChannelSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLrChannelRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLrChannelRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the L/R channel requests; what the device answers goes to the callback. */
public final class LrChannelRepositoryImpl extends CallbackRepository implements LrChannelRepository {
    private final LrChannelSubscriber subscriber = new LrChannelSubscriber() {
        @Override
        public void onInfo(LrChannelInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == LrChannelInfo.LrChannelReversed) {
                callback.onLrChannelReversedReceived((Boolean) value);
            }
        }

        @Override
        public void onError(LrChannelInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchLrChannelInfo(Context context, LrChannelInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetLrChannelRequest(info));
    }

    @Override
    public void setLrChannelReversed(Context context, boolean reversed) {
        GaiaClientService.getRequestManager().execute(context, new SetLrChannelRequest(null, LrChannelInfo.LrChannelReversed, reversed ? 1 : 0));
    }
}
