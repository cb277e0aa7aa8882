/*
 * Three camera configuration kinds, with an entries list built once from values() and shared.
 */
package unnamed;

public enum CameraConfigType {
    SESSION_CONFIG,
    DEFAULT,
    CAMERA2_CAMERA_CONTROL;

    private static final CompactList entries = EnumEntries.of(CameraConfigType.values());

    public static CompactList getEntries() {
        return entries;
    }

    private CameraConfigType() {
    }
}
