// Stands in for the GAIA client SDK's V3 battery plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BatteryPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.BatteryPublisher;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The battery feature. A battery is sent as its position in Battery (single device 0, left 1,
 * right 2, case 3). Its command ids and payloads are chosen for this client and shared with the
 * earbud stand-in.
 */
public class V3BatteryPlugin extends V3PublishingPlugin<BatteryPublisher> implements BatteryPlugin {

    public static final class COMMANDS {
        /** → [battery] for each battery the device has */
        static final int GET_SUPPORTED_BATTERIES = 0x01;
        /** [battery]... → [battery, level in percent] for each */
        static final int GET_BATTERY_LEVELS = 0x02;

        private COMMANDS() {
        }
    }

    private static final Battery[] BATTERIES = Battery.values();

    public V3BatteryPlugin(GaiaSender sender) {
        super(QTILFeature.BATTERY, sender, new BatteryPublisher());
    }

    @Override
    public void fetchSupportedBatteries() {
        sendPacket(COMMANDS.GET_SUPPORTED_BATTERIES);
    }

    @Override
    public void fetchBatteryLevels(Set<Battery> batteries) {
        byte[] payload = new byte[batteries.size()];
        int i = 0;
        for (Battery battery : batteries) {
            payload[i++] = (byte) battery.ordinal();
        }
        sendPacket(COMMANDS.GET_BATTERY_LEVELS, payload);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        byte[] data = packet.getData();
        if (packet.getCommand() == COMMANDS.GET_SUPPORTED_BATTERIES) {
            Set<Battery> batteries = EnumSet.noneOf(Battery.class);
            for (byte id : data) {
                if ((id & 0xFF) < BATTERIES.length) {
                    batteries.add(BATTERIES[id & 0xFF]);
                }
            }
            publisher.publishSupportedBatteries(batteries);
        } else if (packet.getCommand() == COMMANDS.GET_BATTERY_LEVELS) {
            Set<BatteryLevel> levels = new HashSet<>();
            for (int i = 0; i + 1 < data.length; i += 2) {
                if ((data[i] & 0xFF) < BATTERIES.length) {
                    levels.add(new BatteryLevel(BATTERIES[data[i] & 0xFF], data[i + 1] & 0xFF));
                }
            }
            publisher.publishBatteryLevels(levels);
        }
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket originalPacket) {
        publisher.publishError(Reason.valueOf(packet.getV3ErrorStatus()));
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        publisher.publishError(reason);
    }
}
