/*
 * Reads and sets a single on/off Dybass state over the V3 DYBASS feature. fetch and setInfo send
 * GET or SET commands through the inherited sendPacket. Responses and notifications for either
 * command go to publishDybassState, which reads the first payload byte as the state and publishes
 * it through a DybassPublisher. Error responses and failures are always published against
 * DYBASS_STATE, whichever command caused them. The publisher is registered with the publication
 * manager in onStarted and unregistered in onStopped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.DybassPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DybassPublisher;

import java.util.Objects;

public class V3DybassPlugin extends V3QTILPlugin implements DybassPlugin {

    /**
     * Defines the different commands.
     */
    public static final class COMMANDS {
        /**
         * Get the Dybass state.
         */
        final static int GET_DYBASS_STATE = 0x0001;

        /**
         * Set the Dybass state.
         */
        final static int SET_DYBASS_STATE = 0x0002;

        /**
         * The constructor is private so this holder of command codes is never instantiated.
         */
        private COMMANDS() {
        }
    }

    /**
     * Creates a new V3DybassPlugin.
     *
     * @param sender Allows the Plugin to send Gaia Packets through the link.
     */
    public V3DybassPlugin(final GaiaSender sender) {
        // Falls back to the service-wide publication manager; the two-argument constructor lets a
        // different manager be supplied.
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * Creates a new V3DybassPlugin.
     *
     * @param sender             Allows the Plugin to send Gaia Packets through the link.
     * @param publicationManager Allows this Plugin to publish some events.
     */
    public V3DybassPlugin(final GaiaSender sender, final PublicationManager publicationManager) {
        // Binds the plugin to the DYBASS feature and gives the sender to the base class, which
        // sendPacket uses.
        super(QTILFeature.DYBASS, sender);
        mPublicationManager = publicationManager;
    }

    @Override
    public boolean fetch(final DybassInfo info) {
        // A null info throws NullPointerException before any packet is sent.
        Objects.requireNonNull(info);
        boolean isStarted = false;
        // Only DYBASS_STATE starts a request. For any other value, false is returned and nothing
        // is sent.
        if (info == DybassInfo.DYBASS_STATE) {
            System.out.println("===>fetch DybassState...");
            isStarted = true;
            sendPacket(COMMANDS.GET_DYBASS_STATE);
        }
        return isStarted;
    }

    @Override
    public DybassPublisher getSybassPublisher() {
        // Returns the same publisher instance that onStarted registers.
        return mDybassPublisher;
    }

    @Override
    public void onError(final ErrorPacket packet, final CommandPacket relatedCommandPacket) {
        // The packet's V3 error status is mapped to a Reason. The related command is not looked
        // at, because DYBASS_STATE is the only info this plugin reports.
        final Reason reason = Reason.valueOf(packet.getV3ErrorStatus());
        mDybassPublisher.publishError(DybassInfo.DYBASS_STATE, reason);
    }

    @Override
    public void onFailed(final GaiaPacket gaiaPacket, final Reason reason) {
        // Failures are reported under DYBASS_STATE too, so subscribers get errors for reads and
        // writes through one path.
        mDybassPublisher.publishError(DybassInfo.DYBASS_STATE, reason);
    }

    @Override
    public void onNotification(final NotificationPacket packet) {
        System.out.println("===>V3DybassPlugin onNotification: " + packet.getCommand());
        // A notification carrying either command code is treated as a state update, so it reaches
        // subscribers the same way a response does.
        switch (packet.getCommand()) {
            case COMMANDS.GET_DYBASS_STATE:
            case COMMANDS.SET_DYBASS_STATE:
                publishDybassState(packet.getData());
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onResponse(final ResponsePacket packet, final CommandPacket relatedCommand) {
        System.out.println("===>V3DybassPlugin onResponse: " + packet.getCommand());
        // A SET response is decoded exactly like a GET response. A non-empty payload publishes its
        // first byte as the state, and an empty one only logs.
        switch (packet.getCommand()) {
            case COMMANDS.GET_DYBASS_STATE:
            case COMMANDS.SET_DYBASS_STATE:
                System.out.println("===>onResponse DYBASS_STATE");
                publishDybassState(packet.getData());
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mDybassPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mDybassPublisher);
    }

    @Override
    public void setDybassState(final boolean state) {
        // Encodes true as 1 and false as 0; this one value is the whole payload.
        final int playload = state ? 0x1 : 0x0;
        sendPacket(COMMANDS.SET_DYBASS_STATE, playload);
    }

    @Override
    public void setInfo(final DybassInfo info, final int value) {
        Objects.requireNonNull(info);
        if (info == DybassInfo.DYBASS_STATE) {
            // Only exactly 1 means on. Any other value, such as 2 or -1, is sent as off (0).
            final boolean dybassState = (value == 0x1);
            setDybassState(dybassState);
        }

    }

    /**
     * Publishes the different Dybass events.
     */
    private final DybassPublisher mDybassPublisher = new DybassPublisher();

    /**
     * Allows this Plugin to publish some events.
     */
    private final PublicationManager mPublicationManager;

    /**
     * Publishes the Dybass state.
     *
     * @param data Contains the data of the Dybass state.
     */
    private void publishDybassState(final byte[] data) {
        // A null or empty payload is only logged and nothing is published, which also keeps
        // data[0] from throwing.
        if (data != null && data.length != 0) {
            // Only a first byte of exactly 1 means on. For example, {0x02} publishes false, and
            // any bytes after the first are ignored.
            final boolean state = (data[0] == 0x1);
            System.out.println("===>publishDybassState: " + data[0]);
            mDybassPublisher.publishDybassState(state);
        } else {
            System.out.println("===>publishDybassState: empty data");
        }
    }
}
