/*
 * Describes connecting to, reconnecting and disconnecting from a device, with the connected device
 * and its Bluetooth status published as live data.
 */
package com.qualcomm.qti.gaiaclient.repository.connection;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.repository.Resource;
import com.qualcomm.qti.gaiaclient.repository.Result;

public interface ConnectionRepository {

    LiveData<Result<Device, BluetoothStatus>> connect(Context context, Device device);

    LiveData<Resource<Device, BluetoothStatus>> getConnectedDeviceLiveData();

    void reconnect(Context context);

    default Device getDevice() {
        // Returns null when nothing has been published yet; otherwise it returns the data held by
        // the current resource.
        Resource<Device, BluetoothStatus> value = getConnectedDeviceLiveData().getValue();
        return (null == value) ? null : value.getData();
    }

    void disconnect(Context context);

}
