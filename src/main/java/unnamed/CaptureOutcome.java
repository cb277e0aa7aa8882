package unnamed;

/** Where a capture request delivers its result (CaptureRequest). */
public interface CaptureOutcome {
}
