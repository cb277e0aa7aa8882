package unnamed;

/** The answer to an upgrade confirmation. */
public enum UpgradeOption {
    CONFIRM,
    CANCEL
}
