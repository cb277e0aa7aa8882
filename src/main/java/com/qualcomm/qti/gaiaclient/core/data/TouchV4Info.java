/*
 * Keys for the knock state and for the default and current touch actions.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum  TouchV4Info {
    KnockState,
    DefaultAction,
    CurrentAction;
}
