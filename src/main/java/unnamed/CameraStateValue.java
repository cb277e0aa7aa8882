package unnamed;

/** A camera state (CombinedCameraState). */
public interface CameraStateValue {
}
