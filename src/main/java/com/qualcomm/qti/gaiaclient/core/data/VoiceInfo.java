/*
 * Two keys: one for the voice index and one for V2_VOICE_CONF.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum VoiceInfo {
    VOICE_INDEX, V2_VOICE_CONF
}
