/*
 * Holds the connected-device resource shared by connection implementations, which post device
 * updates and errors into it; disconnect resets the application's repositories.
 */
package com.qualcomm.qti.gaiaclient.repository.connection;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.repository.Resource;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

public abstract class ConnectionRepositoryData implements ConnectionRepository {

    private final StickyLiveData<Resource<Device, BluetoothStatus>> connectedDevice =
            new StickyLiveData<>();

    @Override
    public void disconnect(Context context) {
        // The context must be non-null; when its application is not a GaiaClientApplication,
        // nothing is reset.
        Context realContext = context.getApplicationContext();
        boolean isn = realContext instanceof GaiaClientApplication;
        if(isn)
            ((GaiaClientApplication)realContext).resetRepositories(true);
    }

    @Override
    public LiveData<Resource<Device, BluetoothStatus>> getConnectedDeviceLiveData() {
        return connectedDevice;
    }

    public void onError(BluetoothStatus status) {
        // The last device is kept as the resource data alongside the error status, so getDevice
        // still returns it after an error.
        connectedDevice.postValue(Resource.error(connectedDevice.getValue(), status));
    }

    public void updateDevice(Device device) {
        connectedDevice.postValue(Resource.data(device));
    }

}
