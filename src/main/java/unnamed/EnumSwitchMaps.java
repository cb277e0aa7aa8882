/*
 * Tables indexed by enum ordinal that give constants a case number: GALLERY and FRONT get 1,
 * CAMERA and REAR get 2, and any other constant stays 0.
 */
package unnamed;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$unnamed$ImageSource = new int[ImageSource.values().length];
    public static final int[] $SwitchMap$unnamed$CameraFacing;

    static {
        // Each write has its own try, so a constant missing at run time leaves its slot at 0 and
        // class initialization still completes.
        try {
            $SwitchMap$unnamed$ImageSource[ImageSource.GALLERY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$ImageSource[ImageSource.CAMERA.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$unnamed$CameraFacing = new int[CameraFacing.values().length];
        try {
            $SwitchMap$unnamed$CameraFacing[CameraFacing.FRONT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$CameraFacing[CameraFacing.REAR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
