/*
 * Connects the voice feature's GAIA v3 commands to a voice publisher. The setters and fetchers
 * encode requests through sendPacket. Responses to the get command are routed by payload length
 * into either an index publication or a V2 configuration publication. Errors and send failures for
 * either voice command are published as VOICE_INDEX errors. The publisher is registered with the
 * publication manager in onStarted and unregistered in onStopped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoicePublisher;

import java.util.Arrays;

import unnamed.Logger2;

public final class V3VoicePlugin extends V3QTILPlugin implements VoicePlugin {
    /**
     * A single publisher instance is used by every publish call and by both registration calls, so
     * the object unregistered is the same one that was registered.
     */
    private final VoicePublisher voicePublisher = new VoicePublisher();

    public V3VoicePlugin(GaiaSender gaiaSender) {
        super(QTILFeature.VOICE, gaiaSender);
    }

    @Override
    public VoicePublisher getVoicePublisher() {
        return voicePublisher;
    }

    @Override
    public void onStarted() {
        GaiaClientService.getPublicationManager().register(getVoicePublisher());
    }

    @Override
    public void onError(ErrorPacket errorPacket, CommandPacket initialCommand) {
        final V3ErrorStatus status = errorPacket.getV3ErrorStatus();
        final int command = errorPacket.getCommand();
        // Converts the device's v3 error status into a client Reason, then shares the command
        // routing with onFailed.
        final Reason reason = Reason.valueOf(status);

        onError(command, reason);
    }

    /**
     * Errors for both voice commands are reported under VOICE_INDEX; any other command id falls
     * through and nothing is published.
     */
    private void onError(int command, Reason reason) {
        switch (command) {
            case COMMANDS.SET_VOICE_CONF:
                getVoicePublisher().publishError(VoiceInfo.VOICE_INDEX, reason);
                break;
            case COMMANDS.GET_CURRENT_VOICE_CONF:
                getVoicePublisher().publishError(VoiceInfo.VOICE_INDEX, reason);
        }
    }

    @Override
    public void onResponse(ResponsePacket responsePacket, CommandPacket initialCommand) {
        String logMessage = "[V3VoicePlugin->onResponse] command=" + responsePacket.getCommand() +
                ", data=" + Arrays.toString(responsePacket.getData())+", size="+responsePacket.getData().length;
        System.out.println(logMessage);
        // Only command 1 (GET_CURRENT_VOICE_CONF) is handled here; responses to SET_VOICE_CONF or
        // any other id are logged and otherwise dropped.
        switch(responsePacket.getCommand()) {
            case 1:
                // Payload length selects the format: 3 or more bytes, such as [1, 4, 7], go to the
                // V2 configuration; 1 or 2 bytes, such as [4], go to the index only; 0 bytes
                // publish nothing.
                if(responsePacket.getData().length >= 3) {
                    System.out.println("[V3VoicePlugin->onResponse] Using V2 format (size >= 3)");
                    publishV2VoiceConf(responsePacket.getData());
                } else if(responsePacket.getData().length > 0) {
                    System.out.println("[V3VoicePlugin->onResponse] Using old format (size <= 2), only index");
                    publishCurrenctVoiceConf(responsePacket.getData());
                } else {
                    System.out.println("[V3VoicePlugin->onResponse] Empty data, ignoring");
                }
                break;
        }
    }

    @Override
    public void onNotification(NotificationPacket notificationPacket) {
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        // Only v3 packets carry a command id to route on, so other packet types are ignored.
        if (!(packet instanceof V3Packet)) {
            return;
        }

        final int command = ((V3Packet) packet).getCommand();

        onError(command, reason);
    }

    @Override
    public void onStopped() {
        GaiaClientService.getPublicationManager().unregister(getVoicePublisher());
    }

    @Override
    public void setVoiceConf(boolean toggle, int index, int description) {
        System.out.println("V3VoicePlugin: setVoiceConf");
        // The three-byte payload holds the toggle as 1 or 0, then the index and description, each
        // cut to its low 8 bits, so an index of 257 is sent as 1.
        byte[] data = new byte[3];
        data[0] = (byte) (toggle ? 1 : 0);
        data[1] = (byte) index;
        data[2] = (byte) description;
        sendPacket(COMMANDS.SET_VOICE_CONF, data);
    }

    @Override
    public boolean fetchInfo(VoiceInfo info) {
        switch (info) {
            case VOICE_INDEX:
                sendPacket(COMMANDS.GET_CURRENT_VOICE_CONF);
                break;
            // Returns true without sending any request.
            case V2_VOICE_CONF:
                break;
            default:
                Logger2.logUnsupported();
                return false;
        }
        return true;
    }

    @Override
    public void fetchVoiceConf() {
        System.out.println("V3VoicePlugin: fetchVoiceConf");
        sendPacket(COMMANDS.GET_CURRENT_VOICE_CONF);
    }

    @Override
    public boolean setInfo(VoiceInfo info, int value) {
        switch (info) {
            case VOICE_INDEX:
                // The first byte is the value of GET_CURRENT_VOICE_CONF, which is 1, followed by
                // the value cast to a byte; this payload has two bytes, where setVoiceConf sends
                // three.
                sendPacket(COMMANDS.SET_VOICE_CONF,
                    new byte[] {COMMANDS.GET_CURRENT_VOICE_CONF,
                    (byte) value});
                break;
            // Accepted as a no-op that still returns true.
            case V2_VOICE_CONF:
                break;
            default:
                Logger2.logUnsupported();
                return false;
        }
        return true;
    }

    /**
     * Command ids that this plugin sends and matches responses against; the private constructor
     * leaves INSTANCE as the only object of this class.
     */
    public static final class COMMANDS {
        public static final int GET_CURRENT_VOICE_CONF = 1;
        public static final int SET_VOICE_CONF = 2;

        public static final COMMANDS INSTANCE = new COMMANDS();

        private COMMANDS() {
        }
    }

    /**
     * Both helpers pass the whole response payload to the publisher exactly as it was received.
     */
    private final void publishCurrenctVoiceConf(byte[] data) {
        getVoicePublisher().publishVoiceIndex(data);
    }
    private final void publishV2VoiceConf(byte[] data) {
        getVoicePublisher().publishV2VoiceConf(data);
    }
}
