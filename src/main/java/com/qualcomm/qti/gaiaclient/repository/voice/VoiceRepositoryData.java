/*
 * Keeps the last known voice index, volume and enabled flag in three sticky LiveData streams and
 * decodes device payloads into them. Subclasses call updateVoiceIndex or updateV2VoiceConf when a
 * payload arrives, and each posts the decoded values to the streams. A V2 payload also overwrites
 * the voice index, so both update paths feed one index stream. reset posts null to all three,
 * which makes hasData report false again.
 */
package com.qualcomm.qti.gaiaclient.repository.voice;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import unnamed.Logger2;
import unnamed.StringConcat;

public abstract class VoiceRepositoryData implements VoiceRepository {

    /**
     * Each stream starts at null, which hasData reads as nothing received yet.
     */
    private final StickyLiveData<Integer> voiceIndexStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<Integer> voiceVolumeStickyLiveData = new StickyLiveData<>(null);
    private final StickyLiveData<Boolean> voiceEnabledStickyLiveData = new StickyLiveData<>(null);

    @Override
    public LiveData<Boolean> getVoiceEnabledLiveData() {
        return voiceEnabledStickyLiveData;
    }

    @Override
    public LiveData<Integer> getVoiceIndexLiveData() {
        return voiceIndexStickyLiveData;
    }

    @Override
    public LiveData<Integer> getVoiceVolumeLiveData() {
        return voiceVolumeStickyLiveData;
    }

    @Override
    public boolean hasData(VoiceInfo dataType) {
        return switch (dataType) {
            case VOICE_INDEX -> voiceIndexStickyLiveData.getValue() != null;
            // V2 configuration counts as present only when both enabled and volume are set; the
            // index is not checked here because both payload types write it.
            case V2_VOICE_CONF -> voiceEnabledStickyLiveData.getValue() != null
                    && voiceVolumeStickyLiveData.getValue() != null;
            // Any other VoiceInfo type is logged as unhandled and reported as having no data.
            default -> {
                Logger2.unhandledCase();
                yield false;
            }
        };
    }

    @Override
    public void reset() {
        // Posting null to all three streams returns hasData to false for both handled types once
        // the values are applied.
        voiceIndexStickyLiveData.postValue(null);
        voiceVolumeStickyLiveData.postValue(null);
        voiceEnabledStickyLiveData.postValue(null);
    }

    /**
     * Update voice index from payload
     *
     * @param payload received payload
     */
    public final void updateVoiceIndex(byte[] payload) {
        if (payload != null && 0 != payload.length) {
            // With two or more bytes the index is the second byte, otherwise the only byte, and
            // masking with 0xff reads it unsigned, so {0x00, (byte) 0xC8} gives 200 and {0x05}
            // gives 5.
            int voiceIndex = ((payload.length >= 2) ? payload[1] : payload[0]) & 0xff;
            System.out.println(StringConcat.concat(voiceIndex, "VoiceRepositoryData: updateVoiceIndex: index="));
            voiceIndexStickyLiveData.postValue(voiceIndex);
        } else {
            // A null or empty payload leaves the stored index unchanged.
            System.out.println("VoiceRepositoryData: updateVoiceIndex: payload is null or empty, size = " + (payload != null ? payload.length : null));
        }
    }

    /**
     * Update V2 voice config from payload
     *
     * @param payload received payload
     */
    public final void updateV2VoiceConf(byte[] payload) {
        // The payload must hold at least three bytes in the order enabled, volume, index; any
        // further bytes are ignored.
        if (payload != null && payload.length >= 3) {
            // Only a value of exactly 1 means enabled; 0 or any other byte, such as 2, reads as
            // disabled.
            boolean enabled = payload[0] == 1;
            int volume = payload[1] & 0xff;
            int index = payload[2] & 0xff;
            System.out.println("VoiceRepositoryData: updateV2VoiceConf: enabled=" + enabled + ", volume=" + volume + ", index=" + index);
            voiceEnabledStickyLiveData.postValue(enabled);
            voiceVolumeStickyLiveData.postValue(volume);
            // This replaces any index stored by updateVoiceIndex, so whichever payload arrives
            // last decides the index.
            voiceIndexStickyLiveData.postValue(index);
        } else {
            System.out.println("VoiceRepositoryData: updateV2VoiceConf: payload is null or size < 3, size = " + (payload != null ? payload.length : null));
        }
    }
}
