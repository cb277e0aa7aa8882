/*
 * Declares the touch action repository contract. Current and default actions are exposed as
 * LiveData, fetched or set by request, checked with hasData and cleared with reset, and init
 * starts receiving updates.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv2;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;

public interface TouchV2Repository {
    LiveData<TouchNewInfo> getCurrentActionLiveData();
    void setCurrentAction(Context context, TouchNewInfo touchInfo);
    LiveData<TouchNewInfo> getDefaultActionLiveData();
    void fetchTouchV2Info(Context context, TouchV2Info touchV2Info);
    boolean hasData(TouchV2Info touchV2Info);
    void reset();
    void init();
}
