// Stands in for the GAIA client SDK's connection repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.connection;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.repository.Result;

/**
 * Connects through the GAIA transport and follows the link: each state change updates the
 * connected device; a connect attempt ends in SUCCESS once the link is CONNECTED, or in FAIL with
 * the transport's status (CONNECTION_FAILED when the attempt is dropped before it succeeds).
 * disconnect drops the link, then resets the repositories.
 */
public final class ConnectionRepositoryImpl extends ConnectionRepositoryData {
    private Device device;
    private MutableLiveData<Result<Device, BluetoothStatus>> attempt;

    private final ConnectionSubscriber subscriber = new ConnectionSubscriber() {
        @Override
        public void onConnectionStateChanged(com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device linked,
                                             ConnectionState state) {
            onStateChanged(linked, state);
        }

        @Override
        public void onConnectionError(com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device linked,
                                      BluetoothStatus status) {
            onFailure(linked, status);
        }
    };

    @Override
    public LiveData<Result<Device, BluetoothStatus>> connect(Context context, Device device) {
        GaiaClientService.getPublicationManager().subscribe(subscriber);
        MutableLiveData<Result<Device, BluetoothStatus>> result = new MutableLiveData<>(Result.inProgress(device));
        synchronized (this) {
            this.device = device;
            this.attempt = result;
        }
        GaiaClientService.getTransportManager().connect(device.getBluetoothAddress(), device.getBluetoothType());
        return result;
    }

    @Override
    public void reconnect(Context context) {
        GaiaClientService.getPublicationManager().subscribe(subscriber);
        GaiaClientService.getTransportManager().reconnect();
    }

    @Override
    public void disconnect(Context context) {
        GaiaClientService.getTransportManager().disconnect();
        super.disconnect(context);
    }

    private synchronized boolean isCurrent(com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device linked) {
        return device != null && linked != null && device.getBluetoothAddress().equalsIgnoreCase(linked.getBluetoothAddress());
    }

    private void onStateChanged(com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device linked, ConnectionState state) {
        if (!isCurrent(linked)) {
            return;
        }
        MutableLiveData<Result<Device, BluetoothStatus>> ended = null;
        Result<Device, BluetoothStatus> end = null;
        synchronized (this) {
            device.setState(state);
            if (attempt != null && state == ConnectionState.CONNECTED) {
                ended = attempt;
                end = Result.success(device);
            } else if (attempt != null && state == ConnectionState.DISCONNECTED) {
                ended = attempt;
                end = Result.error(device, BluetoothStatus.CONNECTION_FAILED);
            }
            if (ended != null) {
                attempt = null;
            }
        }
        updateDevice(device);
        if (ended != null) {
            ended.postValue(end);
        }
    }

    private void onFailure(com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device linked, BluetoothStatus status) {
        if (!isCurrent(linked)) {
            return;
        }
        MutableLiveData<Result<Device, BluetoothStatus>> ended;
        synchronized (this) {
            ended = attempt;
            attempt = null;
        }
        if (ended != null) {
            ended.postValue(Result.error(device, status));
        }
        onError(status);
    }
}
