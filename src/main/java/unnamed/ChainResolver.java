package unnamed;

public abstract class ChainResolver {
    // Unwraps nested camera wrappers until one can resolve the requested type.
    public static Object resolve(CameraBase camera, fh0 type) {
        while (true) {
            if (camera instanceof Versioned) {
                return ((Versioned) camera).j(type);
            }
            // Stops when self() returns the same object; following it would loop forever.
            if ((camera instanceof CameraDeviceInfo) && ((CameraDeviceInfo) camera).self() != camera) {
                camera = ((CameraDeviceInfo) camera).self();
            } else {
                return null;
            }
        }
    }
}
