// Stands in for the GAIA client SDK's SetTouchV4KnockStateRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the TouchV4 knock state on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetTouchV4KnockStateRequest extends PluginRequest<TouchV4Plugin> {
    public SetTouchV4KnockStateRequest(final RequestListener<Void, Void, Reason> listener, final int state) {
        super(listener, QTILManager::getTouchV4Plugin, plugin -> plugin.setKnockState(state));
    }
}
