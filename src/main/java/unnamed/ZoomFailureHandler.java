/*
 * Handles a failed zoom request by logging the target zoom level and then resetting the owning
 * controller's in-progress flag. The constructor stores the camera, step, listener and target; the
 * shown handler uses only the target and the owner.
 */
package unnamed;

import android.util.Log;

public final class ZoomFailureHandler {
    public final CameraHandle cameraHandle;
    public final ZoomController owner;
    public final ZoomListener zoomListener;
    public final float targetZoom;
    public final float zoomStep;

    public ZoomFailureHandler(ZoomController owner, CameraHandle cameraHandle, float zoomStep, ZoomListener zoomListener, float targetZoom) {
        this.cameraHandle = cameraHandle;
        this.zoomStep = zoomStep;
        this.zoomListener = zoomListener;
        this.targetZoom = targetZoom;
        this.owner = owner;
    }

    /**
     * The warning is written only if the controller's tag is loggable at level 5, Android's WARN
     * level. The in-progress flag is cleared either way, so the owner no longer counts a zoom as
     * running.
     */
    public final void onZoomError(Throwable throwable) {
        LogTag logTag = ZoomController.logTag;
        String message = "Unable to set zoom to " + this.targetZoom;
        if (Log.isLoggable(logTag.name, 5)) {
            Log.w("AutoZoom", logTag.format(message), throwable);
        }
        this.owner.zoomInProgress.set(false);
    }
}
