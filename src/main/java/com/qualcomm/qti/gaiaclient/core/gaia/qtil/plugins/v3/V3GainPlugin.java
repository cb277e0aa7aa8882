package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import androidx.annotation.NonNull;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GainPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.GainPublisher;

/**
 * <p>The V3 Protocol Gain Plugin implementation.</p>
 */
public class V3GainPlugin extends V3QTILPlugin implements GainPlugin {

    /**
     * The V3 GAIA Protocol {@link GainPlugin} commands.
     */
    public static final class COMMANDS {

        /**
         * <p>The Command ID for the GET Gain command.</p>
         */
        static final int GET_GAIN = 0x01;

        /**
         * <p>The Command ID for the SET Gain command.</p>
         */
        static final int SET_GAIN = 0x02;

        /**
         * <p>The private constructor of the COMMAND IDS for the V3 GAIA Gain Protocol commands.
         * <br>This constructor should not be used.</p>
         */
        private COMMANDS() {
            // Not Implemented.
        }

    }

    /**
     * <p>The {@link GainPublisher} object used to notify Gain publications.</p>
     */
    private final GainPublisher mGainPublisher = new GainPublisher();

    private final PublicationManager mPublicationManager;

    /**
     * <p>Creates an instance of V3GainPlugin.</p>
     *
     * @param sender The {@link GaiaSender} object used to send GAIA packets.
     */
    public V3GainPlugin(@NonNull GaiaSender sender) {
        // Uses the service-wide publication manager. The two-argument constructor lets another
        // manager be supplied.
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * <p>Called each time a Response packet is received from the targeted device.</p>
     *
     * @param packet         The received GAIA packet which is a Response.
     * @param originalPacket The original GAIA packet sent to generate the Response.
     * @see GaiaPacket
     */
    @Override
    public void onResponse(@NonNull ResponsePacket packet, CommandPacket originalPacket) {
        // Only GET_GAIN responses are published. A SET_GAIN acknowledgement publishes nothing, so
        // subscribers see a new index only after a later fetch.
        if (packet.getCommand() == COMMANDS.GET_GAIN) {
            publishGainIndex(packet.getData());
        }
    }

    /**
     * <p>Called each time a Notification packet is received from the connected device.</p>
     *
     * @param packet The received GAIA packet which is a Notification.
     * @see GaiaPacket
     */
    @Override
    public void onNotification(@NonNull NotificationPacket packet) {
        // There are no notifications for this plugin.
    }

    /**
     * <p>Called each time an Error packet is received from the targeted device.</p>
     *
     * @param packet         The received GAIA packet which is an Error.
     * @param originalPacket The original GAIA packet sent to generate the Error notification.
     */
    @Override
    public void onError(@NonNull ErrorPacket packet, CommandPacket originalPacket) {
        // Errors are ignored by this plugin.
    }

    /**
     * <p>Called when a GAIA packet has failed to be sent to the targeted device.</p>
     *
     * @param packet The GAIA packet having failed to be sent.
     * @param reason The Reason why the previous packet could not be sent.
     * @see GaiaPacket
     * @see Reason
     */
    @Override
    public void onFailed(@NonNull GaiaPacket packet, @NonNull Reason reason) {
        // Failures are ignored by this plugin.
    }

    /**
     * <p>Creates an instance of {@link V3GainPlugin}.</p>
     *
     * @param sender             The {@link GaiaSender} used to send GAIA packets.
     * @param publicationManager The {@link PublicationManager} used to publish
     *                           updates for this plugin.
     */
    public V3GainPlugin(@NonNull GaiaSender sender, @NonNull PublicationManager publicationManager) {
        // Binds this plugin to the DAC_GAIN feature, and all commands are sent under that feature.
        super(QTILFeature.DAC_GAIN, sender);
        mPublicationManager = publicationManager;
    }

    /**
     * <p>Publishes the Gain index.</p>
     *
     * @param dataIndex The array of byte data from which to get the Gain index.
     */
    private void publishGainIndex(byte[] dataIndex) {
        // Only the first payload byte is used, as a signed Java byte. An empty payload throws
        // ArrayIndexOutOfBoundsException.
        mGainPublisher.publishGainIndex(dataIndex[0]);
    }

    @Override
    public GainPublisher getGainPublisher() {
        return mGainPublisher;
    }

    /**
     * <p>Requests the given Gain information from the device.</p>
     *
     * @return true if a request was sent for the given information.
     */
    @Override
    public boolean fetch(@NonNull GainInfo info) {
        switch (info) {
            case GAIN_INDEX:
                // Only sends the request. The value reaches subscribers later, through onResponse
                // and the gain publisher.
                sendPacket(COMMANDS.GET_GAIN);
                return true;
            default:
                return false;
        }
    }

    /**
     * <p>Sets the given Gain information on the device.</p>
     *
     * @param gainIndex The Gain index to set.
     */
    @Override
    public void setInfo(@NonNull GainInfo info, int gainIndex) {
        // Only GAIN_INDEX is handled. Other values send nothing.
        switch (info) {
            case GAIN_INDEX:
                setGainIndex(gainIndex);
                break;
            default:
                // No-op.
                break;
        }
    }

    @Override
    public void setGainIndex(int gainIndex) {
        // Nothing is published here. Subscribers learn the applied index only by fetching
        // GAIN_INDEX afterwards.
        sendPacket(COMMANDS.SET_GAIN, gainIndex);
    }

    @Override
    public void onStarted() {
        // Registers the same publisher instance that onStopped unregisters, so the pair stays
        // balanced across restarts.
        mPublicationManager.register(mGainPublisher);
    }

    @Override
    public void onStopped() {
        // Removes the publisher registered in onStarted.
        mPublicationManager.unregister(mGainPublisher);
    }
}
