/*
 * Stands in for the vendor USB SDK's listener of a device's hardware keys.
 */
package com.obdelix.genericfeature;

public interface IUsbKeyEventListener {
    void onUsbKeyEvent(int keyCode, boolean bKeyDown);
}
