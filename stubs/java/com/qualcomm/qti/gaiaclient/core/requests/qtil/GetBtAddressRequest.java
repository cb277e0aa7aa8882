// Stands in for the GAIA client SDK's GetBtAddressRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BtAddressPlugin;

/** Asks the device for BtAddress information. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class GetBtAddressRequest extends PluginRequest<BtAddressPlugin> {
    public GetBtAddressRequest(final BtAddressInfo info) {
        super(null, QTILManager::getBtAddressPlugin, plugin -> plugin.fetch(info));
    }
}
