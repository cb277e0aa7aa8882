// Stands in for the GAIA client SDK's Basic feature plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

/** The feature every device has: the device's information and its notification registrations. */
public interface BasicPlugin {
    /** Asks the device to send the feature's notifications; the starter hears how it went. */
    void registerNotification(QTILFeature feature, PluginStarter starter);

    /** Asks the device for one piece of information; false if this client cannot ask for it. */
    boolean fetchDeviceInfo(DeviceInfo info);
}
