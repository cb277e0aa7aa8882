package unnamed;

/** Receives the images of a camera request (CameraRequest). */
public interface ImageCallback {
}
