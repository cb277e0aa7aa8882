package unnamed;

/** Which camera takes a picture. */
public enum CameraFacing {
    FRONT,
    REAR
}
