// Stands in for the GAIA client SDK's SetOnebringtwoRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets one-brings-two information on the device, as a value or as bytes (an address to drop).
 * Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin.
 */
public class SetOnebringtwoRequest extends PluginRequest<OnebringtwoPlugin> {
    public SetOnebringtwoRequest(final RequestListener<Void, Void, Reason> listener, final OnebringtwoInfo info, final int value) {
        super(listener, QTILManager::getOnebringtwoPlugin, plugin -> plugin.setInfo(info, value));
    }

    /** Null bytes send the value 0. */
    public SetOnebringtwoRequest(final RequestListener<Void, Void, Reason> listener, final OnebringtwoInfo info, final byte[] data) {
        super(listener, QTILManager::getOnebringtwoPlugin, plugin -> {
            if (data != null) {
                plugin.setInfo(info, data);
            } else {
                plugin.setInfo(info, 0);
            }
        });
    }
}
