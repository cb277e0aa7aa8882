package unnamed;

/** How a FOTA run sends: waiting for each reply, or in the background. */
public enum StageMode {
    Active,
    Background,
    Adaptive
}
