/*
 * Value object joining a camera state with an optional error. The state must be non-null, since
 * the constructor's getClass call throws on null, while the error may be null. Equality compares
 * the state by reference and the error through EqualityUtils, and hashCode mirrors this as 31
 * times the state hash plus the error hash, or zero when there is no error.
 */
package unnamed;

public final class CombinedCameraState {
    public final CameraError error;
    public final CameraStateValue state;

    public CombinedCameraState(CameraStateValue cameraStateValue, CameraError cameraError) {
        cameraStateValue.getClass();
        this.state = cameraStateValue;
        this.error = cameraError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CombinedCameraState)) {
            return false;
        }
        CombinedCameraState combinedCameraState = (CombinedCameraState) obj;
        if (this.state != combinedCameraState.state) {
            return false;
        }
        return EqualityUtils.equal(this.error, combinedCameraState.error);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.state.hashCode() * 31;
        CameraError cameraError = this.error;
        return hashCode + (cameraError == null ? 0 : cameraError.hashCode());
    }

    @Override
    public final String toString() {
        return "CombinedCameraState(state=" + this.state + ", error=" + this.error + ")";
    }
}
