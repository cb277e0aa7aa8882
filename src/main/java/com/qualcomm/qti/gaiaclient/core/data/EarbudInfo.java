/*
 * Keys for the earbud position, the secondary serial number and the earbud action values.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum EarbudInfo {
    EARBUD_POSITION, SECONDARY_SERIAL_NUMBER, DEFAULT_EARBUD_ACTIONS, CURRENT_EARBUD_ACTIONS, CURRENT_EARBUD_ACTIONS_CHANGED
}
