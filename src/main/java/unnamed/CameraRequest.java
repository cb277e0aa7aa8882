/*
 * Immutable pairing of a capture session, a stream id and the image callback for that stream.
 */
package unnamed;

public final class CameraRequest {
    public final CaptureSession camera;
    public final int streamId;
    public final ImageCallback callback;

    public CameraRequest(CaptureSession camera, int i, ImageCallback imageCallback) {
        this.camera = camera;
        this.streamId = i;
        this.callback = imageCallback;
    }
}
