/*
 * Defines access to touch settings: the fetch and set methods take a Context to issue device
 * requests, while current action, default action and knock state are read back through LiveData
 * and cleared by reset.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv4;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;

public interface TouchV4Repository {

    void fetchTouchV4Info(Context context, TouchV4Info touchV4Info);

    LiveData<TouchNewInfo> getCurrentActionLiveData();

    LiveData<TouchNewInfo> getDefaultActionLiveData();

    LiveData<Integer> getKnockStateLiveData();

    boolean hasData(TouchV4Info touchV4Info);

    void init();

    void reset();

    void setCurrentAction(Context context, TouchNewInfo touchNewInfo);

    void setKnockState(Context context, int knockState);
}
