// Stands in for the GAIA client SDK's SetTouchV2Request (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV2Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the TouchV2 actions on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetTouchV2Request extends PluginRequest<TouchV2Plugin> {
    public SetTouchV2Request(final RequestListener<Void, Void, Reason> listener, final TouchNewInfo info) {
        super(listener, QTILManager::getTouchV2Plugin, plugin -> plugin.setButtonAction(info));
    }
}
