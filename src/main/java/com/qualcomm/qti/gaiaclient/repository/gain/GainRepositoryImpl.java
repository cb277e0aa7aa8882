/*
 * Connects the gain repository to the GaiaClientService. init subscribes a listener whose
 * GAIN_INDEX publications are posted to the inherited sticky live data and also passed to an
 * optional callback. fetchGainInfo and setGainIndex send get and set requests through the request
 * manager, and published values then arrive through the listener.
 */
package com.qualcomm.qti.gaiaclient.repository.gain;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.GainSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetGainRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGainRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

/**
 * An implementation of the GainRepository.
 */
public final class GainRepositoryImpl extends GainRepositoryData {

    private final GainSubscriber mGainSubscriber = new GainSubscriber() {

        @Override
        public void onInfo(GainInfo info, Object value) {
            switch (info) {
                case GAIN_INDEX:
                    // The published value is unboxed as an int, so a null or non-Integer value
                    // throws.
                    int gainIndex = (int) value;
                    // The live data is updated before the callback, so observers and
                    // hasData(GAIN_INDEX) see the value even when no callback is set.
                    updateGainIndex(gainIndex);
                    if (callback != null) callback.onGainIndexReceived(gainIndex);
                    break;
            }
        }

        @Override
        public void onError(GainInfo info, Reason reason) {
        }
    };

    private RepositoryCallback callback;

    @Override
    public void init() {
        // Init the publications for this feature.
        GaiaClientService.getPublicationManager().subscribe(mGainSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchGainInfo(Context context, GainInfo info) {
        // The context argument is not used; null is passed to execute, while setGainIndex passes
        // its context on.
        GetGainRequest request = new GetGainRequest(info);
        GaiaClientService.getRequestManager().execute(null, request);
    }

    @Override
    public void setGainIndex(Context context, int gainIndex) {
        SetGainRequest request = new SetGainRequest(null, GainInfo.GAIN_INDEX, gainIndex);
        GaiaClientService.getRequestManager().execute(context, request);
    }
}
