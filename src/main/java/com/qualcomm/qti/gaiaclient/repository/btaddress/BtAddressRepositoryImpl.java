/*
 * Connects the Bluetooth address repository to the device: requests go out through the request
 * manager, and replies arrive at a subscriber registered with the publication manager in init, so
 * init must run first. Each reply is stored in the inherited live data and, with a callback set
 * and a non-empty address, is also sent to the callback as colon-separated hex.
 */
package com.qualcomm.qti.gaiaclient.repository.btaddress;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BtAddressSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBtAddressRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetBtAddressRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

/**
 * Implementation of the {@link BtAddressRepository} to communicate with a device.
 */
public class BtAddressRepositoryImpl extends BtAddressRepositoryData {

    /**
     * Optional listener for formatted addresses; it is null until setCallback is called, and while
     * null only the live data is updated.
     */
    private RepositoryCallback callback;

    /**
     * Subscriber dedicates on fetch and store the Bluetooth Address.
     */
    private final BtAddressSubscriber mBtAddressSubscriber = new BtAddressSubscriber() {
        @Override
        public void onError(BtAddressInfo info, Reason reason) {

        }

        @Override
        public void onInfo(BtAddressInfo info, Object data) {
            switch (info) {
                case BT_ADDRESS_DATA:
                    // The data for this info type is taken to be a byte array, and its copy is
                    // posted to the live data even when the array is empty or null.
                    byte[] btAddr = (byte[]) data;
                    updateBtAddress(btAddr);
                    if (callback != null) {
                        if(btAddr != null && btAddr.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for(int i = 0; i < btAddr.length; i++) {
                                if(i > 0) {
                                    sb.append(":");
                                }
                                // Masking with 0xFF turns the signed byte into 0 to 255 before
                                // formatting, so a byte of -1 becomes FF rather than a
                                // sign-extended value; bytes {0x00, 0x1A, -1} give 00:1A:FF.
                                sb.append(String.format("%02X", (int)(btAddr[i] & 0xFF)));
                            }
                            callback.onBtAddressReceived(sb.toString());
                        }
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(mBtAddressSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchBtAddressInfo(final Context context, final BtAddressInfo info) {
        GetBtAddressRequest getBtAddressRequest = new GetBtAddressRequest(info);

        GaiaClientService.getRequestManager().execute(null, getBtAddressRequest);
    }

    @Override
    public void setBtAddressData(Context context, byte[] btAddress) {
        SetBtAddressRequest setBtAddressRequest = new SetBtAddressRequest(null, BtAddressInfo.BT_ADDRESS_DATA, btAddress);
        GaiaClientService.getRequestManager().execute(context, setBtAddressRequest);
    }
}
