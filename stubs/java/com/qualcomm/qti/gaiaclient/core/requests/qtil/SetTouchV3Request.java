// Stands in for the GAIA client SDK's SetTouchV3Request (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Sets the TouchV3 actions on the device. Ends as soon as the plugin has sent it; NOT_SUPPORTED without the plugin. */
public class SetTouchV3Request extends PluginRequest<TouchV3Plugin> {
    public SetTouchV3Request(final RequestListener<Void, Void, Reason> listener, final TouchNewV3Info info) {
        super(listener, QTILManager::getTouchV3Plugin, plugin -> plugin.setButtonAction(info));
    }
}
