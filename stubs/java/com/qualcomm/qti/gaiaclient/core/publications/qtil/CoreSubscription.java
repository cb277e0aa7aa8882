// Stands in for the GAIA client SDK's subscription keys (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.publications.qtil;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/** One key per kind of publication: the link, the features list, and each feature. */
public enum CoreSubscription implements Subscription {
    CONNECTION,
    QTIL_FEATURES,
    PROTOCOL,
    DEVICE_INFORMATION,
    BATTERY,
    UPGRADE,
    ANC,
    ANC_V2,
    AUDIO_CURATION,
    AUDIO_FILE_STORAGE,
    AUDIO_RESOURCE,
    BT_ADDRESS,
    CODEC,
    DEBUG,
    DYBASS,
    EARBUD,
    EARBUD_FIT,
    GAIN,
    GESTURE_CONFIGURATION,
    HANDSET_SERVICE,
    LED,
    LIGHT_SENSOR,
    LR_CHANNEL,
    MUSIC_PROCESSING,
    ONEBRINGTWO,
    POWER_TIMEOUT,
    SPATIAL_AUDIO,
    STATISTICS,
    TOUCHV2,
    TOUCHV3,
    TOUCHV4,
    VOICE,
    VOICE_PROCESSING,
    VOICE_UI
}
