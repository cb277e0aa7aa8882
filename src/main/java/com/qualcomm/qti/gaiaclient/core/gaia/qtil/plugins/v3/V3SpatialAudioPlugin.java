/*
 * Connects spatial audio requests and device replies over GAIA v3 for the spatial audio feature.
 * fetch and setInfo turn a SpatialAudioInfo choice into command packets. Replies to the two get
 * commands arrive in onResponse, and the first byte of each reply's data goes to a
 * SpatialAudioPublisher. That publisher is registered with the publication manager in onStarted
 * and unregistered in onStopped, so values are published to subscribers only between those two
 * calls. Set commands produce no publication here.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SpatialAudioPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SpatialAudioPublisher;

public class V3SpatialAudioPlugin extends V3QTILPlugin implements SpatialAudioPlugin {

    /**
     * Command numbers written into outgoing packets and matched against response command numbers
     * in onResponse. They pair up as get and set for each of the two states.
     */
    public static final class COMMANDS {

        static final int GET_SPATIAL_AUDIO_STATE = 0x000001;

        static final int SET_SPATIAL_AUDIO_STATE = 0x000002;

        static final int GET_HEAD_TRACKING_STATE = 0x000003;

        static final int SET_HEAD_TRACKING_AUDIO_STATE = 0x000004;

        private COMMANDS() {
            super();
        }
    }

    /**
     * Created once per plugin and handed out by getSpatialAudioPublisher, so callers subscribe to
     * the same instance that onResponse publishes through.
     */
    private final SpatialAudioPublisher mSpatialAudioPublisher = new SpatialAudioPublisher();
    private final PublicationManager mPublicationManager;

    public V3SpatialAudioPlugin(GaiaSender gaiaSender) {
        // Takes the publication manager from GaiaClientService; the second constructor lets
        // another manager be supplied.
        this(gaiaSender, GaiaClientService.getPublicationManager());
    }

    public V3SpatialAudioPlugin(GaiaSender gaiaSender, PublicationManager publicationManager) {
        super(QTILFeature.SPATIAL_AUDIO, gaiaSender);
        this.mPublicationManager = publicationManager;
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
    }

    @Override
    public void onError(ErrorPacket errorPacket, CommandPacket origin) {
    }

    @Override
    public void onResponse(ResponsePacket responsePacket, CommandPacket origin) {
        // Only replies to the two get commands are published. Replies to set commands fall to the
        // default branch and are ignored.
        switch (responsePacket.getCommand()) {
            case COMMANDS.GET_SPATIAL_AUDIO_STATE:
                publishSpatialAudioState(responsePacket.getData());
                break;

            case COMMANDS.GET_HEAD_TRACKING_STATE:
                publishHeadTrackingState(responsePacket.getData());
                break;

            default:
                break;
        }
    }

    @Override
    public void onNotification(NotificationPacket notificationPacket) {
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mSpatialAudioPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mSpatialAudioPublisher);
    }

    @Override
    public SpatialAudioPublisher getSpatialAudioPublisher() {
        return mSpatialAudioPublisher;
    }

    @Override
    public boolean fetch(SpatialAudioInfo info) {
        // Any other info value sends no packet.
        switch (info) {
            case SpatialAudioState:
                sendPacket(COMMANDS.GET_SPATIAL_AUDIO_STATE);
                break;

            case HeadTrackingState:
                sendPacket(COMMANDS.GET_HEAD_TRACKING_STATE);
                break;

            default:
                break;
        }

        // Returns true for every info value, even when no packet was sent.
        return true;
    }

    @Override
    public void setInfo(SpatialAudioInfo info, int value) {
        switch (info) {
            case SpatialAudioState:
                // value is passed unchanged as the payload of the set command.
                setSpatialAudioState(value);
                break;

            case HeadTrackingState:
                setHeadTrackingState(value);
                break;

            default:
                break;
        }
    }

    private void setSpatialAudioState(int state) {
        sendPacket(COMMANDS.SET_SPATIAL_AUDIO_STATE, state);
    }

    private void setHeadTrackingState(int state) {
        sendPacket(COMMANDS.SET_HEAD_TRACKING_AUDIO_STATE, state);
    }

    private void publishSpatialAudioState(byte[] data) {
        // Only the first byte of the reply data is read; for example, data {0x01} publishes 1.
        mSpatialAudioPublisher.publishSpatialAudioState(data[0]);
    }

    private void publishHeadTrackingState(byte[] data) {
        mSpatialAudioPublisher.publishHeadTrackingState(data[0]);
    }
}
