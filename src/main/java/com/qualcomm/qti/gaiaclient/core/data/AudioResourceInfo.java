/*
 * Holds a single constant, AudioResource, which keys the audio resource value.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum AudioResourceInfo {
    AudioResource,
}
