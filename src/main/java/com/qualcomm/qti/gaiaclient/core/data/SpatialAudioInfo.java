/*
 * Two keys: one for the spatial audio state and one for the head tracking state.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum SpatialAudioInfo {
    SpatialAudioState, HeadTrackingState;
}
