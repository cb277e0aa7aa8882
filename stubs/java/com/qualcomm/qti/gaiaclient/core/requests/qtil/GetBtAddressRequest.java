// Stands in for the GAIA client SDK's GetBtAddressRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BtAddressPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Asks the device for BtAddress information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetBtAddressRequest extends Request<Void, Void, Reason> {
    private final BtAddressInfo info;

    public GetBtAddressRequest(final BtAddressInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        BtAddressPlugin plugin = GaiaClientService.getQtilManager().getBtAddressPlugin();
        if (plugin != null) {
            plugin.fetch(info);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
