/*
 * Maps each CameraUseCase ordinal to a case number from 1 to 6 so that switches can branch on a
 * plain int; a constant that is not listed keeps 0. Each assignment has its own try, so a
 * NoSuchFieldError for one constant leaves the other entries set.
 */
package unnamed;

public abstract class CameraUseCaseSwitchMap {
    public static final int[] $SwitchMap$unnamed$CameraUseCase;

    static {
        int[] map = new int[CameraUseCase.values().length];
        try {
            map[CameraUseCase.PREVIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraUseCase.IMAGE_CAPTURE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraUseCase.IMAGE_ANALYSIS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraUseCase.VIDEO_CAPTURE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraUseCase.STREAM_SHARING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraUseCase.UNDEFINED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$CameraUseCase = map;
    }
}
