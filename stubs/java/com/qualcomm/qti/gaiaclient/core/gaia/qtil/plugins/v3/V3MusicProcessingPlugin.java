// Stands in for the GAIA client SDK's V3 music-processing (EQ) plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.MusicProcessingPublisher;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The EQ feature: the EQ state, the selected set and the bands of the user set, and the PEQ
 * forms the app sends. Its command ids and payloads are chosen for this client and shared with the
 * earbud stand-in. A band is 7 bytes: frequency in Hz (2), Q in hundredths (2), filter type (1),
 * gain in hundredths of a dB (2, signed), all big-endian.
 */
public class V3MusicProcessingPlugin extends V3PublishingPlugin<MusicProcessingPublisher> implements MusicProcessingPlugin {

    public static final class COMMANDS {
        /** → [state] */
        static final int GET_EQ_STATE = 0x01;
        /** → [set] */
        static final int GET_SELECTED_SET = 0x02;
        /** [set] */
        static final int SET_SELECTED_SET = 0x03;
        /** [band count, 0 for all] → one band after another */
        static final int GET_USER_SET_CONFIGURATION = 0x04;
        /** [first band][last band][total gain in hundredths, 2 signed][the bands] */
        static final int SET_USER_SET_CONFIGURATION = 0x05;
        /** [coefficients] */
        static final int SET_AIROHA_PEQ = 0x06;
        /** stores the PEQ coefficients sent last */
        static final int SET_AIROHA_NV_ID = 0x07;

        private COMMANDS() {
        }
    }

    static final int BAND_SIZE = 7;

    public V3MusicProcessingPlugin(GaiaSender sender) {
        super(QTILFeature.MUSIC_PROCESSING, sender, new MusicProcessingPublisher());
    }

    @Override
    public void fetch(MusicProcessingInfo info) {
        if (info == MusicProcessingInfo.USER_SET_CONFIGURATION) {
            fetchUserSetConfiguration(0);
        } else {
            sendPacket(info == MusicProcessingInfo.EQ_STATE ? COMMANDS.GET_EQ_STATE : COMMANDS.GET_SELECTED_SET);
        }
    }

    @Override
    public void fetchUserSetConfiguration(int bandCount) {
        sendPacket(COMMANDS.GET_USER_SET_CONFIGURATION, bandCount);
    }

    @Override
    public void selectSet(int preset) {
        sendPacket(COMMANDS.SET_SELECTED_SET, preset);
    }

    @Override
    public void setBluetrumSetGains(int bandStart, int bandEnd, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains) {
        int count = Math.max(bandEnd - bandStart + 1, 0);
        ByteBuffer payload = ByteBuffer.allocate(4 + count * BAND_SIZE);
        payload.put((byte) bandStart).put((byte) bandEnd).putShort((short) Math.round(totalGain * 100));
        for (int i = 0; i < count; i++) {
            payload.putShort((short) freqs[i]).putShort((short) Math.round(qs[i] * 100)).put((byte) types[i])
                    .putShort((short) Math.round(gains[i] * 100));
        }
        sendPacket(COMMANDS.SET_USER_SET_CONFIGURATION, payload.array());
    }

    @Override
    public void setAirohaPeq(byte[] coefficients) {
        sendPacket(COMMANDS.SET_AIROHA_PEQ, coefficients);
    }

    @Override
    public void setAirohaPeqStorage(int bandStart, int bandEnd, double totalGain, int[] freqs, double[] qs, int[] types, double[] gains) {
        setBluetrumSetGains(bandStart, bandEnd, totalGain, freqs, qs, types, gains);
    }

    @Override
    public void setAirohaNvId() {
        sendPacket(COMMANDS.SET_AIROHA_NV_ID);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        byte[] data = packet.getData();
        switch (packet.getCommand()) {
            case COMMANDS.GET_EQ_STATE:
                if (data.length > 0) {
                    publisher.publishInfo(MusicProcessingInfo.EQ_STATE, data[0] == 1);
                }
                break;
            case COMMANDS.GET_SELECTED_SET:
                if (data.length > 0) {
                    publisher.publishInfo(MusicProcessingInfo.SELECTED_SET, data[0] & 0xFF);
                }
                break;
            case COMMANDS.GET_USER_SET_CONFIGURATION:
                publisher.publishInfo(MusicProcessingInfo.USER_SET_CONFIGURATION, bands(data));
                break;
            default:
                break;
        }
    }

    /** The bands as Flutter reads them: one map a band, each field as text. */
    private static List<Map<String, String>> bands(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        List<Map<String, String>> bands = new ArrayList<>();
        while (buffer.remaining() >= BAND_SIZE) {
            Map<String, String> band = new LinkedHashMap<>();
            band.put("band", String.valueOf(bands.size()));
            band.put("freq", String.valueOf(buffer.getShort() & 0xFFFF));
            band.put("q", String.valueOf((buffer.getShort() & 0xFFFF) / 100.0));
            band.put("type", String.valueOf(buffer.get() & 0xFF));
            band.put("gain", String.valueOf(buffer.getShort() / 100.0));
            bands.add(band);
        }
        return bands;
    }
}
