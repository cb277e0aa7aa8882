package unnamed;

import java.io.IOException;

/**
 * Joins one Bluetrum OTA session (otaManager) to the link its packets go out on and to the app's
 * listener, which gets every status and error.
 */
public final class OtaController {
    public final OtaManager otaManager;
    public FlutterEventListener otaStatusListener;
    public BluetrumManager bluetrumManager;

    public OtaController() {
        this.otaManager = new OtaManager(this);
    }

    /** Writes one packet on the link; with no link the packet is dropped. */
    public void sendData(byte[] data) {
        BluetrumManager link = this.bluetrumManager;
        if (link != null) {
            link.write(data);
        }
    }

    /** mode is the listener's status code, 7 for a failure, and code its parameter. */
    public void reportError(int mode, int code) {
        this.otaStatusListener.onStatusChanged(mode, code);
    }

    /**
     * Opens the session's firmware file as the manager's reader, then announces ready if the
     * device's info already allows it (otherwise its next info packet does). A manager that
     * already has a reader, as after initBluetrumFota and then startFota on the same link, goes on
     * with that one.
     */
    public void startUpgrade(UpgradeSession session) throws IOException {
        OtaManager manager = this.otaManager;
        if (manager.dataProvider != null) {
            return;
        }
        FileSeekReader reader = new FileSeekReader();
        reader.source = session;
        reader.reset();
        reader.open3();
        manager.dataProvider = reader;
        manager.dispatchStateChange();
    }
}
