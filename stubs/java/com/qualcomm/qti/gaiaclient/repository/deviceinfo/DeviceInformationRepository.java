// Stands in for the GAIA client SDK's device information repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.deviceinfo;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;

public interface DeviceInformationRepository {
    void init();

    void reset();

    void fetchDeviceInfo(Context context, DeviceInfo info);

    LiveData<Versions> getVersions();

    void fetchDefaultEarbudButtonActions(Context context);

    void fetchCurrentEarbudButtonActions(Context context);

    /** actions: the enabled flag, then one byte per button (position bits | action). */
    void setEarbudButtonActions(Context context, byte[] actions);
}
