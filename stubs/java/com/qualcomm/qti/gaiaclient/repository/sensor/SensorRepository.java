// Stands in for the GAIA client SDK's light sensor repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.sensor;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;

public interface SensorRepository {
    void init();

    void reset();

    void fetchSensorInfo(Context context, SensorInfo info);

    void setSensorState(Context context, boolean state);
}
