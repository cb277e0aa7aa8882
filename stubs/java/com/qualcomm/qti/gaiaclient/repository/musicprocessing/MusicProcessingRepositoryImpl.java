// Stands in for the GAIA client SDK's music-processing (EQ) repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.musicprocessing;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetMusicProcessingRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SelectPreSetRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAirohaPeqRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetBluetrumBandGainRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

import java.util.List;
import java.util.Map;

/** Sends the EQ requests; the EQ state, selected set and user-set bands go to the callback. */
public final class MusicProcessingRepositoryImpl extends CallbackRepository implements MusicProcessingRepository {
    private final MusicProcessingSubscriber subscriber = new MusicProcessingSubscriber() {
        @Override
        @SuppressWarnings("unchecked")
        public void onInfo(MusicProcessingInfo info, Object value) {
            if (callback == null) {
                return;
            }
            switch (info) {
                case EQ_STATE:
                    callback.onEQStateReceived((Boolean) value);
                    break;
                case SELECTED_SET:
                    callback.onSelectedSetReceived((Integer) value);
                    break;
                case USER_SET_CONFIGURATION:
                    callback.onPEQReceived((List<? extends Map<String, String>>) value);
                    break;
            }
        }

        @Override
        public void onError(MusicProcessingInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchUserSetConfiguration() {
        fetchUserSetConfiguration(0);
    }

    @Override
    public void fetchUserSetConfiguration(int bandCount) {
        execute(new GetMusicProcessingRequest(MusicProcessingInfo.USER_SET_CONFIGURATION, bandCount));
    }

    @Override
    public void setUserSetBandGain(Integer band, Integer freq, Double q, Integer type, Double gain) {
        execute(new SetBluetrumBandGainRequest(band, 0, freq, q, type, gain));
    }

    @Override
    public void setBluetrumBandGain(Integer bandCount, Double totalGain, int[] freqs, double[] qs, int[] types, double[] gains) {
        execute(new SetBluetrumBandGainRequest(0, bandCount - 1, totalGain, freqs, qs, types, gains));
    }

    @Override
    public void selectSet(PreSet preSet) {
        execute(new SelectPreSetRequest(preSet));
    }

    @Override
    public void fetchData() {
        execute(new GetMusicProcessingRequest(MusicProcessingInfo.EQ_STATE, 0));
    }

    @Override
    public void fetchSelectedSet() {
        execute(new GetMusicProcessingRequest(MusicProcessingInfo.SELECTED_SET, 0));
    }

    @Override
    public void setAirohaPeq(int bandCount, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains, byte[] coefficients) {
        execute(new SetAirohaPeqRequest(null, bandCount, totalGain, freqs, qs, types, gains, coefficients));
    }

    private static void execute(Request<?, ?, ?> request) {
        GaiaClientService.getRequestManager().execute(null, request);
    }
}
