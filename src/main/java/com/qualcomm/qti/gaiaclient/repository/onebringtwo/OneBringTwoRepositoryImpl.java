/*
 * Connects the Onebringtwo repository to the Gaia client service. Outgoing operations are wrapped
 * as Get or Set requests and handed to the shared request manager, while replies arrive through a
 * subscriber that init registers with the publication manager. Each received value is first stored
 * through the inherited update methods and then, if a callback is set, forwarded to it; device
 * entries are forwarded as number, colon-separated hex address and name. init has to run before
 * any reply can reach the holders or the callback.
 */
package com.qualcomm.qti.gaiaclient.repository.onebringtwo;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetOnebringtwoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetOnebringtwoRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

public class OneBringTwoRepositoryImpl extends OneBringTwoRepositoryData {

    /**
     * Stays null until setCallback is called; each event re-reads it, so events received before
     * then only update the LiveData holders.
     */
    private RepositoryCallback callback;

    /**
     * Each event is handled in two steps: store the value in the matching holder, then notify the
     * callback. This keeps the LiveData state current even when no callback is set.
     */
    private final OnebringtwoSubscriber mOnebringtwoSubscriber = new OnebringtwoSubscriber() {
        @Override
        public void onInfo(OnebringtwoInfo info, Object value) {
            // There is no default branch, so DisconnectDevice and any other item are ignored here
            // and nothing is stored for them.
            switch (info) {
                case OnebringtwoState: {
                    // The cast unboxes value, so a null or non-Boolean value throws here before
                    // anything is stored or forwarded.
                    boolean state = (boolean) value;
                    updateOneBringTwoState(state);
                    if (null != callback) {
                        callback.onOneBringTwoStateReceived(state);
                    }
                    break;
                }
                case OnebringtwoTimeout: {
                    int timeout = (int) value;
                    updateOneBringTwoTimeout(timeout);
                    if (null != callback) {
                        callback.onOneBringTwoTimeoutReceived(timeout);
                    }
                    break;
                }
                case CurrentDevice: {
                    DeviceInfo device = (DeviceInfo) value;
                    updateCurrentDevice(device);
                    if (null != callback) {
                        // Formats each byte as two uppercase hex digits joined by colons, masking
                        // with 0xff so negative bytes print unsigned; bytes {0x0A, (byte) 0xB1}
                        // become "0A:B1", and a null or empty address leaves the string empty.
                        final StringBuilder addressBuilder = new StringBuilder();
                        final byte[] address = device.getAddress();
                        if (null != address && address.length > 0) {
                            for (int i = 0; i < address.length; i++) {
                                if (i > 0) {
                                    addressBuilder.append(":");
                                }
                                addressBuilder.append(String.format("%02X", address[i] & 0xff));
                            }
                        }
                        // A missing name is sent as an empty string, so the callback always
                        // receives a non-null name.
                        final String name = device.getName() != null ? device.getName() : "";
                        final int deviceNum = device.getDeviceNum();
                        Log.d("OneBringTwoRepositoryImpl", "onCurrentDeviceReceived: deviceNum=" + deviceNum + ", name=" + name + ", address=" + addressBuilder);
                        callback.onCurrentDeviceReceived(deviceNum, addressBuilder.toString(), name);
                    }
                    break;
                }
                case CurrentDeviceNext: {
                    // Handled the same way as CurrentDevice, except that the value goes into the
                    // "next" holder and is reported through onCurrentDeviceNextReceived.
                    DeviceInfo device = (DeviceInfo) value;
                    updateCurrentDeviceNext(device);
                    if (null != callback) {
                        final StringBuilder addressBuilder = new StringBuilder();
                        final byte[] address = device.getAddress();
                        if (null != address && address.length > 0) {
                            for (int i = 0; i < address.length; i++) {
                                if (i > 0) {
                                    addressBuilder.append(":");
                                }
                                addressBuilder.append(String.format("%02X", address[i] & 0xff));
                            }
                        }
                        final String name = device.getName() != null ? device.getName() : "";
                        final int deviceNum = device.getDeviceNum();
                        Log.d("OneBringTwoRepositoryImpl", "onCurrentDeviceNextReceived: deviceNum=" + deviceNum + ", name=" + name + ", address=" + addressBuilder);
                        callback.onCurrentDeviceNextReceived(deviceNum, addressBuilder.toString(), name);
                    }
                    break;
                }
            }
        }

        // Errors change neither the stored values nor the callback, so a failed fetch leaves
        // hasData reporting whatever was cached before.
        @Override
        public void onError(OnebringtwoInfo info, Reason reason) {
        }
    };

    @Override
    public void fetchOnebringtwoInfo(Context ctx, OnebringtwoInfo info) {
        // The result is not returned here; it arrives later through the subscriber and lands in
        // the matching holder.
        GetOnebringtwoRequest request = new GetOnebringtwoRequest(info);
        GaiaClientService.getRequestManager().execute(null, request);
    }

    @Override
    public void setOnebringtwoState(Context ctx, boolean enabled) {
        OnebringtwoInfo info = OnebringtwoInfo.OnebringtwoState;
        // The boolean is encoded as 1 for enabled and 0 for disabled before it is sent.
        SetOnebringtwoRequest request = new SetOnebringtwoRequest(null, info, enabled ? 1 : 0);
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void setOnebringtwoTimeout(Context ctx, int timeout) {
        OnebringtwoInfo info = OnebringtwoInfo.OnebringtwoTimeout;
        // The seconds value is passed on as given, and the stored timeout changes only when the
        // device reports it back through the subscriber.
        SetOnebringtwoRequest request = new SetOnebringtwoRequest(null, info, timeout);
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void disconnectDevice(Context ctx, byte[] address) {
        OnebringtwoInfo info = OnebringtwoInfo.DisconnectDevice;
        // The address bytes travel as the request value; no holder corresponds to
        // DisconnectDevice, so nothing is cached for this call.
        SetOnebringtwoRequest request = new SetOnebringtwoRequest(null, info, address);
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void init() {
        // Without this subscription, replies to fetch and set requests never reach the holders or
        // the callback.
        GaiaClientService.getPublicationManager().subscribe(mOnebringtwoSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }
}
