package unnamed;

/**
 * Follows one Jieli OTA manager, on the main thread. Connection status: 0 disconnected or failed,
 * 1 connected, 3 connecting.
 */
public abstract class OtaStatusListener {
    public void onCanStartOtaChanged(boolean canStart) {
    }

    public void onConnectionStatusChanged(int status) {
    }
}
