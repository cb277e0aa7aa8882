/*
 * Implements the left/right channel reversal feature: fetch sends a GET command, and the device's
 * matching response is turned into a published boolean. setInfo and setLrChannelReversed send a
 * SET command whose response publishes nothing. The publisher is registered with the publication
 * manager in onStarted and unregistered in onStopped, so subscribers hear results only between
 * those two calls.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LrChannelPublisher;

import java.util.Objects;

/**
 * QTILPlugin handling commands dedicated to the Left&Right Channel feature.
 */
public class V3LrChannelPlugin extends V3QTILPlugin implements LrChannelPlugin {
    private final LrChannelPublisher mLrChannelPublisher;
    private final PublicationManager mPublicationManager;

    public static final class COMMANDS {
        private COMMANDS() { }
        /**
         * Command ids sent by sendPacket and matched in onResponse against response.getCommand().
         */
        static final int GET_IF_LR_CHANNEL_REVERSED = 1;
        static final int SET_IF_LR_CHANNEL_REVERSED = 2;
    }

    public V3LrChannelPlugin(GaiaSender gaiaSender) {
        // Uses the service-wide publication manager; the other constructor lets a caller supply
        // its own.
        this(gaiaSender, GaiaClientService.getPublicationManager());
    }

    public V3LrChannelPlugin(GaiaSender sender, PublicationManager publicationManager) {
        super(QTILFeature.LR_CHANNEL, sender);
        mLrChannelPublisher = new LrChannelPublisher();
        mPublicationManager = publicationManager;
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mLrChannelPublisher);
    }

    @Override
    public void onStopped() { mPublicationManager.unregister(mLrChannelPublisher); }

    @Override
    public void onNotification(NotificationPacket packet) {
        // Nothing to do.
    }

    @Override
    public void onResponse(ResponsePacket response, CommandPacket originalPacket) {
        // Only GET responses publish; SET responses and any other command id fall through with no
        // action.
        switch (response.getCommand()) {
            case (COMMANDS.GET_IF_LR_CHANNEL_REVERSED):
                publishLrChannelReversed(response.getData());
                break;
        }
    }

    @Override
    public void onError(ErrorPacket errorPacket, CommandPacket originalPacket) {
        // Nothing to do.
    }

    @Override
    public void onFailed(GaiaPacket callingPacket, Reason reason) {
        // Nothing to do.
    }

    @Override
    public LrChannelPublisher getLrChannelPublisher() { return mLrChannelPublisher; }

    @Override
    public boolean fetch(LrChannelInfo infoType) {
        Objects.requireNonNull(infoType);
        // Any other info type returns false, telling the caller that no request was sent.
        if (infoType == LrChannelInfo.LrChannelReversed) {
            sendPacket(COMMANDS.GET_IF_LR_CHANNEL_REVERSED);
            return true;
        }
        return false;
    }

    @Override
    public void setInfo(LrChannelInfo lrChannelInfo, int data) {
        Objects.requireNonNull(lrChannelInfo);
        // Other info types are ignored without any signal to the caller.
        if (lrChannelInfo == LrChannelInfo.LrChannelReversed) {
            setLrChannelReversed(data);
        }
    }

    @Override
    public void setLrChannelReversed(int reversed) {
        // The int is passed unchanged to sendPacket as the SET payload.
        sendPacket(COMMANDS.SET_IF_LR_CHANNEL_REVERSED, reversed);
    }

    private void publishLrChannelReversed(byte[] data) {
        // Only the first byte is read: 0x01 publishes true, and any other value, such as 0x00 or
        // 0x02, publishes false. Empty data throws ArrayIndexOutOfBoundsException.
        mLrChannelPublisher.publishLrChannelReversed(data[0] == 0x01);
    }

}
