/*
 * Declares the operations callers use for the Onebringtwo settings: fetching an item, setting its
 * state or timeout, disconnecting a device by address, observing received values through LiveData,
 * checking whether a value is cached, and the reset and init hooks.
 */
package com.qualcomm.qti.gaiaclient.repository.onebringtwo;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;

public interface OneBringTwoRepository {

    void fetchOnebringtwoInfo(Context ctx, OnebringtwoInfo info);

    void setOnebringtwoState(Context ctx, boolean enabled);

    void setOnebringtwoTimeout(Context ctx, int seconds);

    void disconnectDevice(Context ctx, byte[] address);

    LiveData<Boolean> getOnebringtwoStateLiveData();

    LiveData<Integer> getOnebringtwoTimeoutLiveData();

    LiveData<DeviceInfo> getCurrentDeviceLiveData();

    LiveData<DeviceInfo> getCurrentDeviceNextLiveData();

    boolean hasData(OnebringtwoInfo info);

    void reset();

    void init();
}
