/*
 * CameraStatus instance created once in a static block; it prints as UnknownCameraStatus.
 */
package unnamed;

public final class UnknownCameraStatus extends CameraStatus {
    public final static UnknownCameraStatus INSTANCE;

    @Override
    public final String toString() {
        return "UnknownCameraStatus";
    }

    static {
        INSTANCE = new UnknownCameraStatus();
    }
}
