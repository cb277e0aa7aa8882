package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Utilities for determining camera mode availability and picking safe defaults.
 */
public abstract class CameraAvailableModes {

    /**
     * Returns the available auto-exposure modes for the given camera.
     *
     * <p>This pulls from CameraCharacteristics, then converts the result into an
     * IntArraySet so callers can efficiently check support.
     *
     * @param camera the CameraProperties instance to query
     * @return an IntArraySet containing supported auto-exposure modes
     */
    public static final IntArraySet getAeAvailableModes(CameraProperties camera) {
        CameraCharacteristics.Key key = CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES;
        // Default-safe: if nothing is reported, assume only mode 0 (off) is available.
        Object fallback = new int[]{0};
        // The cast assumes every CameraProperties passed in is a CameraPropertiesImpl; any other
        // implementation throws ClassCastException.
        Object value = ((CameraPropertiesImpl) camera).get(key);
        // A missing key gives the one-entry array {0}, not an empty set. An array the camera
        // reports is used as is.
        int[] array = (int[]) (value != null ? value : fallback);
        // Wrap in a set for quick contains() checks.
        return new IntArraySet(array);
    }

    /**
     * Returns the available auto-focus modes for the given camera.
     */
    public static final IntArraySet getAfAvailableModes(CameraProperties camera) {
        // Same defaulting approach as AE.
        CameraCharacteristics.Key key = CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES;
        Object fallback = new int[]{0};
        Object value = ((CameraPropertiesImpl) camera).get(key);
        int[] array = (int[]) (value != null ? value : fallback);
        return new IntArraySet(array);
    }

    /**
     * Returns the available auto white balance modes for the given camera.
     */
    public static final IntArraySet getAwbAvailableModes(CameraProperties camera) {
        // Same defaulting approach as AE/AF: ensure something predictable is returned.
        CameraCharacteristics.Key key = CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES;
        Object fallback = new int[]{0};
        Object value = ((CameraPropertiesImpl) camera).get(key);
        int[] array = (int[]) (value != null ? value : fallback);
        return new IntArraySet(array);
    }

    /**
     * Chooses a safe AE mode supported by the camera.
     *
     * <p>Default-safe behavior:
     * <ul>
     *   <li>Returns the requested mode if supported.</li>
     *   <li>Otherwise falls back to ON (1) if supported.</li>
     *   <li>Otherwise falls back to OFF (0).</li>
     * </ul>
     *
     * @param camera the CameraProperties instance
     * @param requested the caller-requested AE mode value
     * @return a supported mode value to use
     */
    public static final int pickSupportedMode(CameraProperties camera, int requested) {
        // Each call rebuilds the set from the characteristics, so the fallback path queries the
        // camera twice.
        if (getAeAvailableModes(camera).contains(requested)) {
            return requested;
        } else {
            // If requested isn't available, use ON when possible.
            if (getAeAvailableModes(camera).contains(1)) {
                return 1;
            }

            // Final fallback: OFF.
            return 0;
        }
    }

}
