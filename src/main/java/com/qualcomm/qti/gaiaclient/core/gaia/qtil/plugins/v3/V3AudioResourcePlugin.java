/*
 * Handles the audio resource feature over GAIA V3 by using two command IDs, one to read the
 * current resource and one to set it. fetch and setInfo turn an AudioResourceInfo type into a get
 * or set command, and only the AudioResource type leads to a packet. onResponse decodes the
 * device's reply to the get command into a single integer and publishes it through the plugin's
 * publisher. That publisher is registered with the PublicationManager in onStarted and removed in
 * onStopped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioResourcePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioResourcePublisher;

import java.util.Objects;

/**
 * <p>This class manages the Audio Resource feature.</p>
 */
public class V3AudioResourcePlugin extends V3QTILPlugin implements AudioResourcePlugin {

    private final AudioResourcePublisher mAudioResourcePublisher;
    private final PublicationManager mPublicationManager;

    /**
     * <p>Constructor when a {@link GaiaSender} object is available.</p>
     *
     * @param sender Component enabling to send GAIA packets.
     */
    public V3AudioResourcePlugin(@NonNull GaiaSender sender) {
        // Delegates to the second constructor with the service-wide PublicationManager.
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * <p>Constructor allowing to pass a custom instance of the {@link PublicationManager} object.</p>
     *
     * @param sender             Component allowing the plugin to send GAIA packets.
     * @param publicationManager Component publishing events to the user interface.
     */
    public V3AudioResourcePlugin(@NonNull final GaiaSender sender, @NonNull final PublicationManager publicationManager) {
        super(QTILFeature.AUDIO_RESOURCE, sender);
        mAudioResourcePublisher = new AudioResourcePublisher();
        mPublicationManager = publicationManager;
    }

    @Override
    public boolean fetch(@NonNull AudioResourceInfo type) {
        // A null type throws NullPointerException before the switch is reached.
        switch (Objects.requireNonNull(type)) {
            case AudioResource:
                sendPacket(COMMANDS.GET_AUDIO_RESOURCE);
                // Returning true tells the caller that a get request was sent; any other type
                // returns false and nothing is sent.
                return true;
            default:
                return false;
        }
    }

    @Override
    public AudioResourcePublisher getAudioResourcePublisher() {
        return mAudioResourcePublisher;
    }

    @Override
    public void onError(@NonNull ErrorPacket errorPacket, @Nullable CommandPacket request) {

    }

    @Override
    public void onFailed(@NonNull GaiaPacket request, Reason reason) {

    }

    @Override
    public void onNotification(@NonNull NotificationPacket notificationPacket) {

    }

    @Override
    public void onResponse(@NonNull ResponsePacket responsePacket, @NonNull CommandPacket request) {
        int commandId = responsePacket.getCommand();
        // Only replies to the get command are published; replies to the set command are ignored
        // here.
        if (commandId == COMMANDS.GET_AUDIO_RESOURCE) {
            publishAudioResource(responsePacket.getData());
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mAudioResourcePublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mAudioResourcePublisher);
    }

    /**
     * <p>Publishes the received audio resource.</p>
     *
     * @param value byte array containing the value.
     */
    private void publishAudioResource(final byte[] value) {
        // A null or empty reply publishes 0.
        int audioResource = 0;
        if (value != null && value.length > 0) {
            // Masking reads the first byte as unsigned, so 0xFF becomes 255 instead of -1.
            audioResource = (value[0] & 0xFF);
        }
        mAudioResourcePublisher.publishAudioResource(audioResource);
    }

    @Override
    public void setAudioResource(int resource) {
        sendPacket(COMMANDS.SET_AUDIO_RESOURCE, resource);
    }

    @Override
    public void setInfo(@NonNull AudioResourceInfo type, int value) {
        // A null type throws NullPointerException; any type other than AudioResource is silently
        // ignored.
        switch (Objects.requireNonNull(type)) {
            case AudioResource:
                setAudioResource(value);
                break;
            default:
        }
    }

    /**
     * <p>Gather all the Command IDs.</p>
     */
    public static final class COMMANDS {
        /**
         * The private constructor keeps this constants holder from being instantiated.
         */
        private COMMANDS() {

        }

        /**
         * These package-private IDs are shared by fetch, onResponse and setAudioResource to match
         * outgoing commands with incoming replies.
         */
        static final int GET_AUDIO_RESOURCE = 0x0001;
        static final int SET_AUDIO_RESOURCE = 0x0002;
    }
}
