package com.qualcomm.qti.gaiaclient.repository.codec;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;

/**
 * Contract for reading, observing and switching the LC3, LDAC and LHDC codecs on a device.
 */
public interface CodecRepository {

    /**
     * Initializes internal states and components.
     */
    void init();

    /**
     * Resets internal states allowing more actions.
     */
    void reset();

    /**
     * Determines if this repository supports hosting data of the specified info type.
     *
     * @param info The expected data info type.
     * @return `true` if the data is supported but not limit to the repository holds the data
     * already else `false`.
     */
    boolean hasData(CodecInfo info);

    /**
     * Fetches data of the specified info type and asynchronously updates this repository.
     *
     * @param context Any context to interact with a device.
     * @param info    The specified info type to fetch data.
     */
    void fetchCodecInfo(Context context, CodecInfo info);

    /**
     * Asks the device to turn LC3 on or off. The observed state changes only when the device
     * reports it back.
     */
    void setLc3State(Context context, boolean state);

    /**
     * Asks the device to turn LDAC on or off. The observed state changes only when the device
     * reports it back.
     */
    void setLdacState(Context context, boolean state);

    /**
     * Asks the device to turn LHDC on or off. The observed state changes only when the device
     * reports it back.
     */
    void setLhdcState(Context context, boolean state);

    /**
     * Provides the state of LC3 codec.
     *
     * @return `true` if LC3 codec is enable else `false`.
     */
    LiveData<Boolean> getLc3StateLiveData();

    /**
     * Provides the state of LDAC codec.
     *
     * @return `true` if LDAC codec is enable else `false`.
     */
    LiveData<Boolean> getLdacStateLiveData();

    /**
     * Provides the state of LHDC codec.
     *
     * @return `true` if LHDC codec is enable else `false`.
     */
    LiveData<Boolean> getLhdcStateLiveData();

}
