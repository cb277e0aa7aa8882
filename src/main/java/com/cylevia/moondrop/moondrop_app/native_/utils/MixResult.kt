/*
 * Holds a mix's output path, PCM format values and duration in microseconds.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils

data class MixResult(
    val outputPath: String,
    val sampleRate: Int,
    val channelCount: Int,
    val pcmEncoding: Int,
    val durationUs: Long
)
