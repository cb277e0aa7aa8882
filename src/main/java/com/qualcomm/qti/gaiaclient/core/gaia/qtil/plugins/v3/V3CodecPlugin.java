package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CodecPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CodecPublisher;

/**
 * Plugin for the QTIL codec feature: reads and sets the enabled state of the LC3, LDAC and LHDC
 * codecs, with one get and one set command for each codec.
 */
public class V3CodecPlugin extends V3QTILPlugin implements CodecPlugin {

    /**
     * Defines the different commands.
     */
    public static final class COMMANDS {
        /**
         * Get the state of the LC3 codec.
         */
        final static int GET_LC3_STATE = 0x0001;

        /**
         * Get the state of the LDAC codec.
         */
        final static int GET_LDAC_STATE = 0x0002;

        /**
         * Set the state of the LC3 codec.
         */
        final static int SET_LC3_STATE = 0x0003;

        /**
         * Set the state of the LDAC codec.
         */
        final static int SET_LDAC_STATE = 0x0004;

        /**
         * The LHDC ids come after the LC3 and LDAC block, so here the get and set ids are
         * adjacent, unlike the LC3 and LDAC pairs. All ids must match the command ids used on the
         * device.
         */
        final static int GET_LHDC_STATE = 0x0005;

        final static int SET_LHDC_STATE = 0x0006;

        private COMMANDS() {
        }
    }

    /**
     * Creates a new V3CodecPlugin.
     *
     * @param sender Allows the Plugin to send Gaia Packets through the link.
     */
    public V3CodecPlugin(final GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * Creates a new V3CodecPlugin.
     *
     * @param sender             Allows the Plugin to send Gaia Packets through the link.
     * @param publicationManager Allows this Plugin to publish some events.
     */
    public V3CodecPlugin(final GaiaSender sender, final PublicationManager publicationManager) {
        super(QTILFeature.CODEC_TYPE, sender);
        mPublicationManager = publicationManager;
    }

    @Override
    public boolean fetch(final CodecInfo info) {
        boolean isStarted = false;
        // A null info throws NullPointerException at this enum switch. The method returns true
        // only when a get command was sent.
        switch (info) {
            case CODEC_LC3:
                isStarted = true;
                sendPacket(COMMANDS.GET_LC3_STATE);
                break;
            case CODEC_LDAC:
                isStarted = true;
                sendPacket(COMMANDS.GET_LDAC_STATE);
                break;
            case CODEC_LHDC:
                isStarted = true;
                sendPacket(COMMANDS.GET_LHDC_STATE);
                break;
            default:
        }
        return isStarted;
    }

    @Override
    public CodecPublisher getCodecPublisher() {
        return mCodecPublisher;
    }

    /**
     * Errors, failures and notifications are not passed to listeners, so a failed fetch or set
     * publishes nothing.
     */
    @Override
    public void onError(final ErrorPacket packet, final CommandPacket relatedCommandPacket) {
        // Do nothing
    }

    @Override
    public void onFailed(final GaiaPacket gaiaPacket, final Reason reason) {
        // Do nothing
    }

    @Override
    public void onNotification(final NotificationPacket packet) {
        // Do nothing
    }

    @Override
    public void onResponse(final ResponsePacket packet, final CommandPacket relatedCommand) {
        // Only get responses are published. Set responses are ignored, so a new state becomes
        // visible only after another fetch.
        switch (packet.getCommand()) {
            case COMMANDS.GET_LC3_STATE:
                publishLc3State(packet.getData());
                break;
            case COMMANDS.GET_LDAC_STATE:
                publishLdacState(packet.getData());
                break;
            case COMMANDS.GET_LHDC_STATE:
                publishLhdcState(packet.getData());
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onStarted() {
        // The publisher is registered while the plugin is started and unregistered in onStopped.
        mPublicationManager.register(mCodecPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mCodecPublisher);
    }

    @Override
    public void setInfo(final CodecInfo info, final int value) {
        System.out.println("===>V3CodecPlugin setInfo " + info + ", value: " + value);
        // The value is forwarded unchanged as the state payload; any other info is ignored.
        switch (info) {
            case CODEC_LC3:
                setLc3State(value);
                break;
            case CODEC_LDAC:
                System.out.println("===>V3CodecPlugin matched setLdacState");
                setLdacState(value);
                break;
            case CODEC_LHDC:
                System.out.println("===>V3CodecPlugin matched setLhdcState");
                setLhdcState(value);
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void setLc3State(final int state) {
        sendPacket(COMMANDS.SET_LC3_STATE, state);
    }

    @Override
    public void setLdacState(final int state) {
        System.out.println("===>V3CodecPlugin setLdacState");
        sendPacket(COMMANDS.SET_LDAC_STATE, state);
    }

    @Override
    public void setLhdcState(final int state) {
        System.out.println("===>V3CodecPlugin setLhdcState");
        sendPacket(COMMANDS.SET_LHDC_STATE, state);
    }

    /**
     * Publishes the different Codec events.
     */
    private final CodecPublisher mCodecPublisher = new CodecPublisher();

    /**
     * Allows this Plugin to publish some events.
     */
    private final PublicationManager mPublicationManager;

    /**
     * Publishes the LC3 codec state.
     *
     * @param data Contains the data of the LC3 codec state.
     */
    private void publishLc3State(final byte[] data) {
        // Only a first byte of exactly 0x1 means enabled; 0x0, 0x02 or any other value publishes
        // false.
        final boolean state = (data[0] == 0x1);
        mCodecPublisher.publishLc3State(state);
    }

    /**
     * Publishes the LDAC codec state.
     *
     * @param data Contains the data of the LDAC codec state.
     */
    private void publishLdacState(final byte[] data) {
        // Same rule as LC3: only 0x1 is enabled.
        final boolean state = (data[0] == 0x1);
        mCodecPublisher.publishLdacState(state);
    }

    private void publishLhdcState(final byte[] data) {
        // Same rule as LC3: only 0x1 is enabled.
        final boolean state = (data[0] == 0x1);
        mCodecPublisher.publishLhdcState(state);
    }
}
