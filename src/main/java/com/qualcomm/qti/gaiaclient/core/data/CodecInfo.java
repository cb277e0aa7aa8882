/*
 * Three codec keys: LC3, LDAC and LHDC, one constant each.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum CodecInfo {
    CODEC_LC3,
    CODEC_LDAC,
    CODEC_LHDC,
}
