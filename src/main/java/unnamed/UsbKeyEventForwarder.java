package unnamed;

import com.obdelix.conexantusbtypec.svcimpl.UsbModImpl;
import com.obdelix.genericfeature.IUsbKeyEventListener;

/**
 * Hands a USB headset's key events to the module that announces them to its listeners.
 */
public final class UsbKeyEventForwarder implements IUsbKeyEventListener {

    public final UsbModImpl module;

    public final int type;

    public UsbKeyEventForwarder(UsbModImpl module, int type) {
        this.module = module;
        this.type = type;
    }

    @Override
    public final void onUsbKeyEvent(int keyCode, boolean isUp) {
        UsbModImpl.dispatchUsbKeyEvent(module, keyCode, isUp);
    }
}
