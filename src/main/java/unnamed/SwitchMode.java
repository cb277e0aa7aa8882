package unnamed;

/** A switch setting. */
public enum SwitchMode {
    AUTO,
    OFF,
    ON
}
