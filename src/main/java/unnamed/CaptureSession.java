package unnamed;

/** A camera capture session (CameraRequest). */
public interface CaptureSession {
}
