/*
 * Sends codec state queries and changes to the device through the request manager and receives the
 * answers through a subscriber registered in init. Each answer updates the matching live-data
 * value inherited from the parent class and, when a callback is set, is also passed on with a
 * lowercase codec name. The setters encode the boolean as 1 or 0 for the request.
 */
package com.qualcomm.qti.gaiaclient.repository.codec;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.CodecSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetCodecRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetCodecRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

/**
 * Implementation of {@link CodecRepository} for supporting codec states.
 */
public final class CodecRepositoryImpl extends CodecRepositoryData {

    /**
     * Optional listener for codec states; while it is null, answers only update the live data.
     */
    private RepositoryCallback callback;

    /**
     * The CodecSubscriber to receive codec update.
     */
    private final CodecSubscriber mCodecSubscriber = new CodecSubscriber() {
        @Override
        public void onError(CodecInfo info, Reason reason) {
        }

        @Override
        public void onInfo(CodecInfo info, Object data) {
            // Codec info types other than the three below match no case, so their data is dropped.
            switch (info) {
                case CODEC_LC3: {
                    // The data for these codec info types must be a non-null Boolean, since the
                    // cast unboxes it to a primitive.
                    boolean state = (Boolean) data;
                    updateLc3State(state);
                    if(callback != null) {
                        callback.onCodecStateReceived("lc3", state);
                    }
                    break;
                }

                case CODEC_LDAC: {
                    boolean state = (Boolean) data;
                    updateLdacState(state);
                    if(callback != null) {
                        callback.onCodecStateReceived("ldac", state);
                    }
                    break;
                }

                case CODEC_LHDC: {
                    boolean state = (Boolean) data;
                    updateLhdcState(state);
                    if(callback != null) {
                        callback.onCodecStateReceived("lhdc", state);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void init() {
        // Answers reach onInfo only through this subscription, so init has to come before
        // fetching.
        GaiaClientService.getPublicationManager().subscribe(mCodecSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchCodecInfo(Context context, CodecInfo info) {
        GetCodecRequest getCodecRequest = new GetCodecRequest(info);

        GaiaClientService.getRequestManager().execute(null, getCodecRequest);
    }

    @Override
    public void setLc3State(Context context, boolean state) {
        // true becomes 1 and false becomes 0; the request is built with no context of its own, and
        // the caller's context goes to execute.
        SetCodecRequest setAutoAnswerRequest = new SetCodecRequest(null, CodecInfo.CODEC_LC3, state ? 1 : 0);
        GaiaClientService.getRequestManager().execute(context, setAutoAnswerRequest);
    }

    @Override
    public void setLdacState(Context context, boolean state) {
        System.out.println("===>CodecRepositoryImpl setLdacState");
        SetCodecRequest setAutoAnswerRequest = new SetCodecRequest(null, CodecInfo.CODEC_LDAC, state ? 1 : 0);
        GaiaClientService.getRequestManager().execute(context, setAutoAnswerRequest);
    }

    @Override
    public void setLhdcState(Context context, boolean state) {
        System.out.println("===>CodecRepositoryImpl setLhdcState");
        SetCodecRequest setAutoAnswerRequest = new SetCodecRequest(null, CodecInfo.CODEC_LHDC, state ? 1 : 0);
        GaiaClientService.getRequestManager().execute(context, setAutoAnswerRequest);
    }

}
