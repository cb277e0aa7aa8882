/*
 * Reads and sets a single on/off state for the LIGHT_SENSOR feature. fetch with SENSOR_STATE sends
 * a get command; the response is decoded in onResponse to a boolean and published through a
 * publisher registered in onStarted and unregistered in onStopped. setSensorState and setInfo send
 * the requested state as a set command. Notifications, errors and failures are ignored.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SensorPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SensorPublisher;

public class V3SensorPlugin extends V3QTILPlugin implements SensorPlugin {

    public V3SensorPlugin(GaiaSender sender) {
        // Uses the publication manager held by GaiaClientService.
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3SensorPlugin(GaiaSender sender, PublicationManager publicationManager) {
        super(QTILFeature.LIGHT_SENSOR, sender);
        this.mPublicationManager = publicationManager;
    }

    private final PublicationManager mPublicationManager;
    private final SensorPublisher mSensorPublisher = new SensorPublisher();

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket relatedCommand) {
        // Only the get response is handled; set acknowledgements are dropped.
        switch (packet.getCommand()) {
            case COMMANDS.GET_SENSOR_STATE:
                this.publishSensorState(packet.getData());
                break;
        }
    }

    @Override
    public void onNotification(NotificationPacket packet) {
        // nothing
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket relatedCommand) {
        // nothing
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        // nothing
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mSensorPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mSensorPublisher);
    }

    @Override
    public boolean fetch(SensorInfo info) {
        // Returns false for any info it cannot fetch, so the caller can tell that no request was
        // sent.
        switch (info) {
            case SENSOR_STATE:
                this.getSensorState();
                return true;
            default:
                return false;
        }
    }

    @Override
    public SensorPublisher getSensorPublisher() {
        return mSensorPublisher;
    }

    @Override
    public void setSensorState(int state) {
        this.sendPacket(COMMANDS.SET_SENSOR_STATE,state);
    }

    @Override
    public void setInfo(SensorInfo info, int value) {
        // Only SENSOR_STATE sends a packet; any other value does nothing.
        switch (info) {
            case SENSOR_STATE:
                setSensorState(value);
                break;
        }
    }

    private void getSensorState() {
        this.sendPacket(COMMANDS.GET_SENSOR_STATE);
    }

    private void publishSensorState(byte[] data) {
        // A null or empty payload publishes nothing; otherwise the state is on only when the first
        // byte is exactly 1.
        if (data != null && data.length != 0) {
            mSensorPublisher.publishSensorState(data[0] == 0x01);
        }
    }

    /**
     * Command ids sent by sendPacket and matched by onResponse.
     */
    public static final class COMMANDS {
        static final int GET_SENSOR_STATE = 0x0001;
        static final int SET_SENSOR_STATE = 0x0002;

        private COMMANDS() {
            // nothing
        }
    }
}
