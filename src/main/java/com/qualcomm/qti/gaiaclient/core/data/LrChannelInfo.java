/*
 * Holds a single constant, LrChannelReversed, which is the key for that setting.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum LrChannelInfo {
    LrChannelReversed;
}
