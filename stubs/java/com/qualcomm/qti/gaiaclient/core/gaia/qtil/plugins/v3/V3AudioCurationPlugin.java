// Stands in for the GAIA client SDK's V3 audio-curation (ANC) plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioCurationPublisher;

/**
 * The ANC (audio curation) feature: the mode and the switch configuration (5 bytes: the actions of
 * ENABLED, ACON, ACOFF, TP, then the order). Its command ids and payloads are chosen for this
 * client and shared with the earbud stand-in.
 */
public class V3AudioCurationPlugin extends V3PublishingPlugin<AudioCurationPublisher> implements AudioCurationPlugin {

    public static final class COMMANDS {
        /** → [mode] */
        static final int GET_MODE = 0x01;
        /** [mode] */
        static final int SET_MODE = 0x02;
        /** → the 5 bytes of the configuration in use */
        static final int GET_ANC_SWITCH_CONF = 0x03;
        /** [5 bytes applied at once][5 bytes kept] */
        static final int SET_ANC_ACTIONS = 0x04;

        private COMMANDS() {
        }
    }

    public V3AudioCurationPlugin(GaiaSender sender) {
        super(QTILFeature.AUDIO_CURATION, sender, new AudioCurationPublisher());
    }

    @Override
    public void fetch(ACInfo info) {
        sendPacket(info == ACInfo.MODE ? COMMANDS.GET_MODE : COMMANDS.GET_ANC_SWITCH_CONF);
    }

    @Override
    public void setMode(int mode) {
        sendPacket(COMMANDS.SET_MODE, mode);
    }

    @Override
    public void updateANCActions(byte[] preActions, byte[] settledActions) {
        byte[] payload = new byte[preActions.length + settledActions.length];
        System.arraycopy(preActions, 0, payload, 0, preActions.length);
        System.arraycopy(settledActions, 0, payload, preActions.length, settledActions.length);
        sendPacket(COMMANDS.SET_ANC_ACTIONS, payload);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        byte[] data = packet.getData();
        if (packet.getCommand() == COMMANDS.GET_MODE && data.length > 0) {
            publisher.publishInfo(ACInfo.MODE, data[0] & 0xFF);
        } else if (packet.getCommand() == COMMANDS.GET_ANC_SWITCH_CONF) {
            publisher.publishInfo(ACInfo.CURRENT_ANC_SWITCH_CONF, data);
        }
    }
}
