package unnamed;

/** A camera error (CombinedCameraState). */
public interface CameraError {
}
