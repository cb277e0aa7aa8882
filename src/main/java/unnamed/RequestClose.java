/*
 * Value type wrapping the active CameraHandle, with equality, hashing and a readable form all
 * taken from that handle.
 */
package unnamed;

public final class RequestClose extends Equatable {
    public final CameraHandle activeCamera;

    public RequestClose(CameraHandle activeCamera) {
        this.activeCamera = activeCamera;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Handles are compared by identity, so two distinct handles that are equal by equals()
        // still give false.
        return (obj instanceof RequestClose) && this.activeCamera == ((RequestClose) obj).activeCamera;
    }

    @Override
    public final int hashCode() {
        // activeCamera must be non-null here, or hashCode throws NullPointerException.
        return this.activeCamera.hashCode();
    }

    @Override
    public final String toString() {
        return "RequestClose(activeCamera=" + this.activeCamera + ")";
    }
}
