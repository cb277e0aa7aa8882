package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BtAddressPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to send inject new BT address.
 */
public class SetBtAddressRequest extends Request<Void, Void, Reason> {

    /**
     * The info to set.
     */
    private final BtAddressInfo info;

    /**
     * The new value to use.
     */
    private final byte[] value;

    /**
     * Constructor.
     * @param listener The request listener.
     * @param info The info to set.
     * @param value The new value to use.
     */
    public SetBtAddressRequest(final RequestListener<Void, Void, Reason> listener,
                               final BtAddressInfo info,
                               final byte[] value) {
        // The listener receives completion, or NOT_SUPPORTED when no BT address plugin is
        // available.
        super(listener);
        this.info = info;
        // Stored by reference, so changes to the caller's array before run() change the bytes that
        // are sent.
        this.value = value;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        BtAddressPlugin plugin = GaiaClientService.getQtilManager().getBtAddressPlugin();

        if (plugin != null) {
            // Info selects what to set and value carries its bytes. No length check is made here.
            plugin.setInfo(this.info, this.value);
            // Completion follows the call directly and carries no result.
            onComplete(null);

        } else {
            // A missing plugin is reported as NOT_SUPPORTED.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
