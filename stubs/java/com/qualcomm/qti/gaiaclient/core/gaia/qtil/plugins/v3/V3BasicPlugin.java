// Stands in for the GAIA client SDK's V3 Basic plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Feature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PluginStarter;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DeviceInformationPublisher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * The Basic feature: lists the device's features once started, reads the device's information
 * and registers notifications. Its command ids and payloads are chosen for this client and shared
 * with the earbud stand-in.
 */
public class V3BasicPlugin extends V3PublishingPlugin<DeviceInformationPublisher> implements BasicPlugin {

    public static final class COMMANDS {
        /** → [version] */
        static final int GET_GAIA_VERSION = 0x00;
        /** → [feature id, feature version] for each feature */
        static final int GET_SUPPORTED_FEATURES = 0x01;
        /** → UTF-8 text */
        static final int GET_SERIAL_NUMBER = 0x02;
        /** → UTF-8 text */
        static final int GET_VARIANT_NAME = 0x03;
        /** → UTF-8 text */
        static final int GET_APPLICATION_VERSION = 0x04;
        /** [feature id] → nothing; the feature's notifications follow */
        static final int REGISTER_NOTIFICATION = 0x05;
        /** → [value] */
        static final int GET_EARBUD_COLOR = 0x06;
        /** → [value] */
        static final int GET_EARBUD_LANG = 0x07;
        /** → UTF-8 text */
        static final int GET_EARBUD_SN_L = 0x08;
        /** → UTF-8 text */
        static final int GET_EARBUD_SN_R = 0x09;
        /** → [value]; also the id of the notification sent when the status changes */
        static final int GET_TWS_CONNECTION_STATUS = 0x0A;

        private COMMANDS() {
        }
    }

    private final Consumer<List<Feature>> onFeatures;
    private final Queue<PluginStarter> registrations = new ConcurrentLinkedQueue<>();

    /** onFeatures gets the device's features, or an empty list if the device did not give them. */
    public V3BasicPlugin(GaiaSender sender, Consumer<List<Feature>> onFeatures) {
        super(QTILFeature.BASIC, sender, new DeviceInformationPublisher());
        this.onFeatures = onFeatures;
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        sendPacket(COMMANDS.GET_SUPPORTED_FEATURES);
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        PluginStarter starter;
        while ((starter = registrations.poll()) != null) {
            starter.onError(Reason.NOT_CONNECTED);
        }
    }

    @Override
    public void registerNotification(QTILFeature feature, PluginStarter starter) {
        registrations.add(starter);
        sendPacket(COMMANDS.REGISTER_NOTIFICATION, feature.getValue());
    }

    @Override
    public boolean fetchDeviceInfo(DeviceInfo info) {
        int command = commandOf(info);
        if (command < 0) {
            return false;
        }
        sendPacket(command);
        return true;
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        byte[] data = packet.getData();
        switch (packet.getCommand()) {
            case COMMANDS.GET_SUPPORTED_FEATURES:
                List<Feature> features = new ArrayList<>();
                for (int i = 0; i + 1 < data.length; i += 2) {
                    features.add(new Feature(data[i] & 0xFF, data[i + 1] & 0xFF));
                }
                onFeatures.accept(features);
                break;
            case COMMANDS.REGISTER_NOTIFICATION:
                PluginStarter starter = registrations.poll();
                if (starter != null) {
                    starter.onStarted();
                }
                break;
            default:
                publishInfo(packet.getCommand(), data);
        }
    }

    @Override
    public void onNotification(NotificationPacket packet) {
        publishInfo(packet.getCommand(), packet.getData());
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket originalPacket) {
        onFailed(packet.getCommand(), Reason.valueOf(packet.getV3ErrorStatus()));
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        if (packet instanceof V3Packet) {
            onFailed(((V3Packet) packet).getCommand(), reason);
        }
    }

    private void onFailed(int command, Reason reason) {
        switch (command) {
            case COMMANDS.GET_SUPPORTED_FEATURES:
                onFeatures.accept(new ArrayList<>());
                break;
            case COMMANDS.REGISTER_NOTIFICATION:
                PluginStarter starter = registrations.poll();
                if (starter != null) {
                    starter.onError(reason);
                }
                break;
            default:
                DeviceInfo info = infoOf(command);
                if (info != null) {
                    publisher.publishError(info, reason);
                }
        }
    }

    private void publishInfo(int command, byte[] data) {
        DeviceInfo info = infoOf(command);
        if (info == null) {
            return;
        }
        switch (info) {
            case GAIA_VERSION:
            case EARBUD_COLOR:
            case EARBUD_LANG:
            case TWS_CONNECTION_STATUS:
                if (data.length == 0) {
                    publisher.publishError(info, Reason.MALFORMED_RESPONSE);
                } else {
                    publisher.publishInfo(info, data[0] & 0xFF);
                }
                break;
            default:
                publisher.publishInfo(info, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int commandOf(DeviceInfo info) {
        switch (info) {
            case GAIA_VERSION: return COMMANDS.GET_GAIA_VERSION;
            case SERIAL_NUMBER: return COMMANDS.GET_SERIAL_NUMBER;
            case VARIANT_NAME: return COMMANDS.GET_VARIANT_NAME;
            case APPLICATION_VERSION: return COMMANDS.GET_APPLICATION_VERSION;
            case EARBUD_COLOR: return COMMANDS.GET_EARBUD_COLOR;
            case EARBUD_LANG: return COMMANDS.GET_EARBUD_LANG;
            case EARBUD_SN_L: return COMMANDS.GET_EARBUD_SN_L;
            case EARBUD_SN_R: return COMMANDS.GET_EARBUD_SN_R;
            case TWS_CONNECTION_STATUS: return COMMANDS.GET_TWS_CONNECTION_STATUS;
            default: return -1;
        }
    }

    private static DeviceInfo infoOf(int command) {
        for (DeviceInfo info : DeviceInfo.values()) {
            if (commandOf(info) == command) {
                return info;
            }
        }
        return null;
    }
}
