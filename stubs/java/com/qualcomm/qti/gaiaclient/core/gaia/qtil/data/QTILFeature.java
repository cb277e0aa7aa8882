// Stands in for the GAIA client SDK's feature list (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * The features a device may list, with their V3 feature ids (7 bits). TOUCHV3 (0x1A) and TOUCHV4
 * (0x1F) are the app's own; the other ids are chosen for this client and shared with the earbud
 * stand-in.
 */
public enum QTILFeature {
    BASIC(0x00),
    EARBUD(0x01),
    ANC(0x02),
    AUDIO_CURATION(0x03),
    BATTERY(0x04),
    MUSIC_PROCESSING(0x05),
    UPGRADE(0x06),
    ANC_V2(0x10),
    AUDIO_FILE_STORAGE(0x11),
    AUDIO_RESOURCE(0x12),
    BT_ADDRESS(0x13),
    CODEC_TYPE(0x14),
    DAC_GAIN(0x15),
    DYBASS(0x16),
    LED(0x17),
    LIGHT_SENSOR(0x18),
    LR_CHANNEL(0x19),
    TOUCHV3(0x1A),
    ONEBRINGTWO(0x1B),
    POWER_CONTROL(0x1C),
    POWER_TIMEOUT(0x1D),
    SPATIAL_AUDIO(0x1E),
    TOUCHV4(0x1F),
    TOUCHV2(0x20),
    VOICE(0x21);

    private final int value;

    QTILFeature(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The feature of an id; null for an id this client does not know. */
    public static QTILFeature valueOf(int id) {
        for (QTILFeature feature : values()) {
            if (feature.value == id) {
                return feature;
            }
        }
        return null;
    }
}
