package unnamed;

/** Base of the holders of a camera capture callback. */
public abstract class CaptureCallbackBase {
}
