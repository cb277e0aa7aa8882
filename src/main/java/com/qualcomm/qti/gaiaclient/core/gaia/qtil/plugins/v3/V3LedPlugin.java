package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LedPublisher;

import java.util.Objects;

/**
 * Gaia plugin to communicate with the LED feature.
 *
 */
public class V3LedPlugin extends V3QTILPlugin implements LedPlugin {
    /*
     * The object on which save and send the values retrieved from the communication channel.
     */
    private final LedPublisher mLedPublisher = new LedPublisher();
    /*
     * The publication manager to get and set the publications.
     */
    private final PublicationManager mPublicationManager;

    /**
     * Creates a plugin to communicate with LEDs.
     * @param gaiaSender To send the packets to the peer device.
     * @param publicationManager To save and send data changes.
     */
    public V3LedPlugin(GaiaSender gaiaSender, PublicationManager publicationManager) {
        super(QTILFeature.LED, gaiaSender);
        mPublicationManager = publicationManager;
    }

    /**
     * Creates a plugin to communicate with LEDs.
     * @param gaiaSender To send the packets to the peer device.
     * @see GaiaClientService#getPublicationManager()
     */
    public V3LedPlugin(GaiaSender gaiaSender) {
        // Uses the service-wide publication manager.
        this(gaiaSender, GaiaClientService.getPublicationManager());
    }

    /**
     * Calls the {@link LedPublisher#publishLedState} method when receiving a new LED state.
     *
     * @param data Data received from the device in the ResponsePacket.
     * @see LedPublisher#publishLedState(boolean)
     */
    private void publishLedState(byte[] data) {
        // Only a first byte of exactly 1 counts as on; any other value publishes off. An empty
        // payload throws ArrayIndexOutOfBoundsException here.
        mLedPublisher.publishLedState(data[0] == 1);
    }

    @Override
    public boolean fetch(LedInfo info) {
        // A null info throws here. Any info without a case returns false and sends nothing.
        switch (Objects.requireNonNull(info)) {
            case LED_STATE:
                sendPacket(COMMANDS.GET_LED_STATE);
                return true;
        }

        return false;
    }

    @Override
    public LedPublisher getLedPublisher() {
        return mLedPublisher;
    }

    @Override
    public void onError(ErrorPacket errorPacket, CommandPacket extendedCommand) {
        // Nothing to do.
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        // Nothing to do.
    }

    @Override
    public void onNotification(NotificationPacket notification) {
        // Nothing to do.
    }

    @Override
    public void onResponse(ResponsePacket responsePacket, CommandPacket extendedCommand) {
        switch (responsePacket.getCommand()) {
            // Only replies to GET_LED_STATE are published. A SET_LED_STATE reply publishes
            // nothing, so subscribers see a new state only after another fetch.
            case COMMANDS.GET_LED_STATE:
                publishLedState(responsePacket.getData());
                break;
        }
    }

    @Override
    public void onStarted() {
        // The publisher is registered only while the plugin is started, and onStopped removes it
        // again.
        mPublicationManager.register(mLedPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mLedPublisher);
    }

    @Override
    public void setInfo(LedInfo info, int value) {
        switch (Objects.requireNonNull(info)) {
            case LED_STATE:
                setLedState(value);
                break;
        }
    }

    @Override
    public void setLedState(int ledState) {
        // The value is sent as given, with no range check.
        sendPacket(COMMANDS.SET_LED_STATE, ledState);
    }

    /**
     * The GAIA commands for LED messages in the version 3.
     */
    public static final class COMMANDS {
        /**
         * These ids are sent on the wire and used as switch case labels, so they must stay
         * compile-time constants matching the device's LED commands.
         */
        static final int GET_LED_STATE = 1;
        static final int SET_LED_STATE = 2;

        /**
         * Suppresses default constructor for noninstantiability.
         */
        private COMMANDS() {}
    }
}
