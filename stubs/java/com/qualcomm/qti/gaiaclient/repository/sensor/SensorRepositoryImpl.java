// Stands in for the GAIA client SDK's light sensor repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.sensor;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SensorSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetSensorRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetSensorRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends the light sensor requests; what the device answers goes to the callback. */
public final class SensorRepositoryImpl extends CallbackRepository implements SensorRepository {
    private final SensorSubscriber subscriber = new SensorSubscriber() {
        @Override
        public void onInfo(SensorInfo info, Object value) {
            if (callback == null) {
                return;
            }
            if (info == SensorInfo.SENSOR_STATE) {
                callback.onSensorStateReceived((Boolean) value);
            }
        }

        @Override
        public void onError(SensorInfo info, Reason reason) {
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void fetchSensorInfo(Context context, SensorInfo info) {
        GaiaClientService.getRequestManager().execute(context, new GetSensorRequest(info));
    }

    @Override
    public void setSensorState(Context context, boolean state) {
        GaiaClientService.getRequestManager().execute(context, new SetSensorRequest(null, SensorInfo.SENSOR_STATE, state ? 1 : 0));
    }
}
