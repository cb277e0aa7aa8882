/*
 * Camera feature that requests a video stabilization mode and reports whether a device can honor
 * it. OFF and UNSPECIFIED are always supported, while ON and PREVIEW depend on state queries on
 * the device info.
 */
package unnamed;

import java.util.Objects;

/**
 * Stabilization feature.
 */
public final class VideoStabilizationFeature extends CameraFeature {

    public static final StabilizationMode DEFAULT_MODE = StabilizationMode.OFF;

    public final FeatureType type;
    public final StabilizationMode mode;

    /**
     * Creates a new stabilization feature.
     *
     * @param mode The target mode.
     */
    public VideoStabilizationFeature(StabilizationMode mode) {
        super();
        this.type = FeatureType.VIDEO_STABILIZATION;
        // A null mode throws NullPointerException at construction, so mode is never null later.
        this.mode = Objects.requireNonNull(mode);
    }

    @Override
    public FeatureType getType() {
        return type;
    }

    @Override
    public boolean isSupported(CameraDeviceInfo deviceInfo,
                               CameraDirection direction) {
        // The camera direction is not consulted; only the mode and the device info decide support.
        switch (mode) {
            case OFF:
                return true;
            case UNSPECIFIED:
                return true;
            case ON:
                return deviceInfo.isReady();
            case PREVIEW:
                return deviceInfo.isStable();
            default:
                // A mode value with no case here logs a warning and is reported unsupported.
                Logger2.warnUnexpected();
                return false;
        }
    }

    @Override
    public String toString() {
        // Uses the enum constant name, for example VideoStabilizationFeature(mode=ON).
        return "VideoStabilizationFeature(mode=" + mode.name() + ")";
    }
}
