/*
 * Maps each CameraRangeType ordinal to a case number from 1 to 5 for switch statements, and
 * unlisted ordinals stay 0. Every store is wrapped in a NoSuchFieldError catch, so a constant
 * absent at runtime leaves its slot at 0 instead of failing class initialization.
 */
package unnamed;

public abstract class RangeTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$CameraRangeType;

    static {
        int[] ordinals = new int[CameraRangeType.values().length];
        try {
            ordinals[CameraRangeType.DYNAMIC_RANGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[CameraRangeType.FPS_RANGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[CameraRangeType.VIDEO_STABILIZATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[CameraRangeType.IMAGE_FORMAT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[CameraRangeType.RECORDING_QUALITY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$CameraRangeType = ordinals;
    }
}
