// Stands in for the GAIA client SDK's V3 earbud plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudActionPosition;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudActions;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudPublisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The earbud feature: the button actions of each earbud. An earbud's actions are its enabled flag,
 * then one byte per button (position bits | action). Its command ids and payloads are chosen for
 * this client and shared with the earbud stand-in.
 */
public class V3EarbudPlugin extends V3PublishingPlugin<EarbudPublisher> implements EarbudPlugin {

    public static final class COMMANDS {
        /** → [length of the left earbud's actions][left earbud's actions][right earbud's actions] */
        static final int GET_DEFAULT_BUTTON_ACTIONS = 0x01;
        /** → as GET_DEFAULT_BUTTON_ACTIONS */
        static final int GET_CURRENT_BUTTON_ACTIONS = 0x02;
        /** [length of the left earbud's actions][left earbud's actions][right earbud's actions] */
        static final int SET_BUTTON_ACTIONS = 0x03;

        private COMMANDS() {
        }
    }

    public V3EarbudPlugin(GaiaSender sender) {
        super(QTILFeature.EARBUD, sender, new EarbudPublisher());
    }

    @Override
    public EarbudPublisher getEarbudPublisher() {
        return publisher;
    }

    /** Only the button actions are read from the device. */
    @Override
    public void fetchEarbudInfo(EarbudInfo info) {
        if (info == EarbudInfo.DEFAULT_EARBUD_ACTIONS) {
            fetchDefaultEarbudButtonActions();
        } else if (info == EarbudInfo.CURRENT_EARBUD_ACTIONS) {
            fetchCurrentEarbudButtonActions();
        }
    }

    @Override
    public void fetchDefaultEarbudButtonActions() {
        sendPacket(COMMANDS.GET_DEFAULT_BUTTON_ACTIONS);
    }

    @Override
    public void fetchCurrentEarbudButtonActions() {
        sendPacket(COMMANDS.GET_CURRENT_BUTTON_ACTIONS);
    }

    @Override
    public void updateEarbudButtonActions(byte[] leftEarbud, byte[] rightEarbud) {
        byte[] payload = new byte[1 + leftEarbud.length + rightEarbud.length];
        payload[0] = (byte) leftEarbud.length;
        System.arraycopy(leftEarbud, 0, payload, 1, leftEarbud.length);
        System.arraycopy(rightEarbud, 0, payload, 1 + leftEarbud.length, rightEarbud.length);
        sendPacket(COMMANDS.SET_BUTTON_ACTIONS, payload);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        byte[] data = packet.getData();
        if (packet.getCommand() == COMMANDS.SET_BUTTON_ACTIONS || data.length < 1 || data.length < 1 + (data[0] & 0xFF)) {
            return;
        }
        int split = 1 + (data[0] & 0xFF);
        Map<String, Object> actions = new LinkedHashMap<>();
        actions.put("enabled", data.length > 1 && data[1] == 1);
        actions.put("left", buttons(Arrays.copyOfRange(data, 1, split)));
        actions.put("right", buttons(Arrays.copyOfRange(data, split, data.length)));
        publisher.publishInfo(packet.getCommand() == COMMANDS.GET_DEFAULT_BUTTON_ACTIONS
                ? EarbudInfo.DEFAULT_EARBUD_ACTIONS : EarbudInfo.CURRENT_EARBUD_ACTIONS, actions);
    }

    /** An earbud's buttons after its enabled flag, each as the names setButtonActions takes: {ear, action}. */
    private static List<Map<String, String>> buttons(byte[] earbud) {
        List<Map<String, String>> buttons = new ArrayList<>();
        for (int i = 1; i < earbud.length; i++) {
            EarbudActionPosition position = EarbudActionPosition.valueOf(earbud[i] & 0x30);
            EarbudActions action = EarbudActions.valueOf(earbud[i] & 0x0F);
            Map<String, String> button = new LinkedHashMap<>();
            button.put("ear", position != null ? position.name() : null);
            button.put("action", action != null ? action.name() : null);
            buttons.add(button);
        }
        return buttons;
    }
}
