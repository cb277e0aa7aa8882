/*
 * Sends one write-only command for the power-control feature: setInfo with PowerOff, or
 * setPowerOff directly, sends SET_PWR_OFF carrying the given delay. There is no publisher, and the
 * response, notification, error and failure handlers are all empty, so callers get no result from
 * this class.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.PowerControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerControlPlugin;

public class V3PowerControlPlugin extends V3QTILPlugin implements PowerControlPlugin {

    public V3PowerControlPlugin(GaiaSender sender) {
        super(QTILFeature.POWER_CONTROL, sender);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket relatedCommand) {
        // nothing to do
    }

    @Override
    public void onNotification(NotificationPacket packet) {
        // nothing to do
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket relatedCommand) {
        // nothing to do
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        // nothing to do
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void setInfo(PowerControlInfo info, int value) {
        // Only PowerOff sends a packet; any other info value does nothing.
        switch (info) {
            case PowerOff:
                this.setPowerOff(value);
                break;
        }
    }

    @Override
    public void setPowerOff(int delay) {
        // The delay is passed as given, with no range check in this class.
        this.sendPacket(COMMANDS.SET_PWR_OFF, delay);
    }

    /**
     * Command id sent by setPowerOff.
     */
    public static final class COMMANDS {
        static final int SET_PWR_OFF = 0x0001;

        private COMMANDS() {
            // nothing to do
        }
    }
}
