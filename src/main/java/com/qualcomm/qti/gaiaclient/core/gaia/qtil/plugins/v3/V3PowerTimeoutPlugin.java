/*
 * Reads and writes the power-off and standby timeout settings of the POWER_TIMEOUT feature. fetch
 * sends a get command; its response arrives in onResponse, is decoded by parseSetting into an
 * enabled flag and a value, and is published through a publisher registered in onStarted and
 * unregistered in onStopped. setInfo sends caller-built byte arrays unchanged as set commands, so
 * the layout of a write is chosen by the caller. Notifications, errors and failures are ignored.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.PowerTimeoutPublisher;

public class V3PowerTimeoutPlugin extends V3QTILPlugin implements PowerTimeoutPlugin {
    /**
     * Uses the publication manager held by GaiaClientService.
     */
    public V3PowerTimeoutPlugin(GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3PowerTimeoutPlugin(GaiaSender sender, PublicationManager publicationManager) {
        super(QTILFeature.POWER_TIMEOUT, sender);
        this.mPublicationManager = publicationManager;
    }

    private final PublicationManager mPublicationManager;
    /**
     * Same publisher object for the plugin's whole life.
     */
    private final PowerTimeoutPublisher mPowerTimeoutPublisher = new PowerTimeoutPublisher();

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket relatedCommand) {
        // Acknowledgements of the set commands fall to default and are dropped.
        switch (packet.getCommand()) {
            case COMMANDS.GET_PWR_OFF_TIMEOUT:
                this.publishPowerOffTimeout(packet.getData());
                break;
            case COMMANDS.GET_STANDBY_TIMEOUT:
                this.publishStandbyTimeout(packet.getData());
                break;
            default:
                break;
        }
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
        mPublicationManager.register(mPowerTimeoutPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mPowerTimeoutPublisher);
    }

    @Override
    public boolean fetch(PowerTimeoutInfo info) {
        // Returns true for both info values right after sending; the setting arrives later through
        // onResponse.
        switch (info) {
            case PowerOffTimeout:
                this.getPowerOffTimeout();
                break;
            case StandbyTimeout:
                this.getStandbyTimeout();
                break;
        }
        return true;
    }

    @Override
    public PowerTimeoutPublisher getPowerTimeoutPublisher() {
        return mPowerTimeoutPublisher;
    }

    @Override
    public void setInfo(PowerTimeoutInfo info, byte[] value) {
        // Unlike the int setters of the other plugins, the array is forwarded as the whole
        // payload.
        switch (info) {
            case PowerOffTimeout:
                setPowerOffTimeout(value);
                break;
            case StandbyTimeout:
                setStandbyTimeout(value);
                break;
            default:
                break;
        }
    }

    private void setPowerOffTimeout(byte[] value) {
        this.sendPacket(COMMANDS.SET_PWR_OFF_TIMEOUT, value);
    }

    private void setStandbyTimeout(byte[] value) {
        this.sendPacket(COMMANDS.SET_STANDBY_TIMEOUT, value);
    }

    private void getPowerOffTimeout() {
        this.sendPacket(COMMANDS.GET_PWR_OFF_TIMEOUT);
    }

    private void getStandbyTimeout() {
        this.sendPacket(COMMANDS.GET_STANDBY_TIMEOUT);
    }

    private PowerTimeoutSetting parseSetting(byte[] data) {
        // Byte 0 is the enabled flag, true only when it equals 1; byte 1 is the value read
        // unsigned, 0 when absent. Example: {0x01, 0x1E} gives enabled with 30, {0x01} gives
        // enabled with 0, and null gives disabled with 0.
        boolean enabled = data!=null && data.length>0 && (data[0] & 0xFF) == 0x01;
        int value = data!=null && data.length>1 ? data[1] & 0xFF : 0;

        return new PowerTimeoutSetting(enabled,value);
    }


    /**
     * Publishes even for a null or empty payload, which parseSetting turns into disabled with
     * value 0.
     */
    private void publishPowerOffTimeout(byte[] data) {
        mPowerTimeoutPublisher.publishPowerOffTimeout(parseSetting(data));
    }

    private void publishStandbyTimeout(byte[] data) {
        mPowerTimeoutPublisher.publishStandbyTimeout(parseSetting(data));
    }


    /**
     * Command ids sent by sendPacket and matched by onResponse.
     */
    public static final class COMMANDS {
        static final int GET_PWR_OFF_TIMEOUT = 0x0001;
        static final int SET_PWR_OFF_TIMEOUT = 0x0002;
        static final int GET_STANDBY_TIMEOUT = 0x0003;
        static final int SET_STANDBY_TIMEOUT = 0x0004;

        private COMMANDS() {
            // nothing to do
        }
    }
}
