/*
 * Declares the voice settings contract: requests that fetch or write the device's voice index and
 * V2 voice configuration, a reset of the stored values, and LiveData streams that expose the last
 * values received from the device.
 */
package com.qualcomm.qti.gaiaclient.repository.voice;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;

public interface VoiceRepository {

    void init();

    boolean hasData(VoiceInfo info);

    void setVoiceIndex(Context context, int voiceIndex);

    void reset();

    void fetchData(Context context, VoiceInfo dataType);

    void fetchVoiceConf(Context context);

    LiveData<Boolean> getVoiceEnabledLiveData();

    LiveData<Integer> getVoiceIndexLiveData();

    LiveData<Integer> getVoiceVolumeLiveData();

    void setV2VoiceConf(Context context, boolean enabled, int volume, int index);

    void fetchVoiceInfo(Context context, VoiceInfo dataType);
}
