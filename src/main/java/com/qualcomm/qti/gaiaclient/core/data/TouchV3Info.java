/*
 * Two keys: one for the default touch action and one for the current touch action.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum  TouchV3Info {
    DefaultAction,
    CurrentAction;
}
