/*
 * Stands in for the vendor USB SDK's interface of a device that reports its hardware keys.
 */
package com.obdelix.genericfeature;

public interface IUsbKeyEvent {
    void addUsbKeyEventListener(IUsbKeyEventListener listener);
}
