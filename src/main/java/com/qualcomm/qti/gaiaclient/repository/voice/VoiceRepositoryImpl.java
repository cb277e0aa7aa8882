/*
 * Connects the voice repository to the GAIA client service: the fetch and set methods build
 * request objects and pass them to the service's request manager, and device replies come back
 * through a subscriber that init registers with the publication manager. Each reply is decoded
 * twice, once into the inherited LiveData streams and once for the optional RepositoryCallback.
 * Replies reach the repository only after init has run, and the callback only sees replies that
 * arrive after setCallback.
 */
package com.qualcomm.qti.gaiaclient.repository.voice;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetV2VoiceConfRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetVoiceInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetV2VoiceConfRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetVoiceRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

public final class VoiceRepositoryImpl extends VoiceRepositoryData {

    /**
     * Optional listener; while it is null, replies only update the LiveData streams.
     */
    private RepositoryCallback callback;
    private final VoiceSubscriber mSubscriber = new VoiceSubscriber() {
        // Errors are dropped, so a failed request leaves the stored values and the callback
        // untouched.
        @Override
        public void onError(VoiceInfo dataType, Reason reason) {
        }

        @Override
        public void onInfo(VoiceInfo dataType, Object info) {
            onVoiceInfo(dataType, info);
        }
    };

    @Override
    public void fetchData(Context context, VoiceInfo dataType) {
        fetchVoiceInfo(context, dataType);
    }

    @Override
    public void fetchVoiceConf(Context context) {
        // Nothing is returned here; stored values change only when mSubscriber later receives
        // info.
        GetV2VoiceConfRequest request = new GetV2VoiceConfRequest();
        GaiaClientService.getRequestManager().execute(context, request);
    }

    @Override
    public void fetchVoiceInfo(Context context, VoiceInfo dataType) {
        GetVoiceInfoRequest request = new GetVoiceInfoRequest(dataType);
        GaiaClientService.getRequestManager().execute(context, request);
    }

    /**
     * Subscribes this repository to the voice publications of the {@link GaiaClientService}.
     */
    @Override
    public void init() {
        // Without this subscription onVoiceInfo is never called, so neither the streams nor the
        // callback receive device data.
        GaiaClientService.getPublicationManager().subscribe(mSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setV2VoiceConf(Context context, boolean enabled, int volume, int index) {
        // Enabled, volume and index are sent together, so changing one setting means passing the
        // current values of the other two.
        SetV2VoiceConfRequest request = new SetV2VoiceConfRequest(null, enabled, volume, index);
        GaiaClientService.getRequestManager().execute(context, request);
    }

    @Override
    public void setVoiceIndex(Context context, int voiceIndex) {
        setVoiceInfo(context, voiceIndex);
    }

    /**
     * Set voice index to device
     *
     * @param context    context
     * @param voiceIndex voice index value
     */
    private void setVoiceInfo(Context context, int voiceIndex) {
        // The request is tagged VOICE_INDEX so only the index is written; the local stream changes
        // only when the device reports the new value back.
        SetVoiceRequest req = new SetVoiceRequest(null, VoiceInfo.VOICE_INDEX, voiceIndex);
        GaiaClientService.getRequestManager().execute(context, req);
    }

    /**
     * Updates the local data with the information received from the device.
     *
     * @param dataType type of received information
     * @param info     new information received
     */
    private void onVoiceInfo(VoiceInfo dataType, Object info) {
        switch (dataType) {
            case VOICE_INDEX -> {
                // The cast expects VOICE_INDEX info to be a byte array, and updateVoiceIndex
                // handles null and empty payloads itself.
                updateVoiceIndex((byte[]) info);
                if (this.callback != null) {
                    final byte[] data = (byte[]) info;
                    if (data != null && data.length > 0) {
                        // Uses the same byte choice as updateVoiceIndex, the second byte when
                        // present and otherwise the first, read unsigned, so the callback and the
                        // stream receive the same index.
                        final int index = (data.length >= 2 ? data[1] : data[0]) & 0xFF;
                        this.callback.onVoiceIndexReceived(index);
                    }
                }
            }
            case V2_VOICE_CONF -> {
                // Payloads shorter than three bytes update neither the streams nor the callback.
                updateV2VoiceConf((byte[]) info);
                if (this.callback != null) {
                    final byte[] data = (byte[]) info;
                    if (data != null && data.length >= 3) {
                        // Matches updateV2VoiceConf: only 0x01 means enabled.
                        final boolean enabled = data[0] == 0x01;
                        final int volume = data[1] & 0xFF;
                        final int index = data[2] & 0xFF;
                        this.callback.onVoiceConfReceived(enabled, volume, index);
                    }
                }
            }
            default -> {
                // Other voice data types are not handled
            }
        }
    }
}
