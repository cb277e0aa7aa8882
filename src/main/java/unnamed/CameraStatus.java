package unnamed;

/** Base of the camera statuses (UnknownCameraStatus). */
public abstract class CameraStatus {
}
