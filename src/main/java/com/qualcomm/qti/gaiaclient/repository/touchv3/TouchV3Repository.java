/*
 * Declares the contract for the newer touch action store. It covers current and default
 * TouchNewV3Info values as LiveData, request-based fetch and set, a hasData check, reset to clear
 * and init to start listening.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv3;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;

public interface TouchV3Repository {
    LiveData<TouchNewV3Info> getCurrentActionLiveData();
    void setCurrentAction(Context context, TouchNewV3Info touchV3Info);
    LiveData<TouchNewV3Info> getDefaultActionLiveData();
    void fetchTouchV3Info(Context context, TouchV3Info touchV3Info);
    boolean hasData(TouchV3Info touchV3Info);
    void reset();
    void init();
}
