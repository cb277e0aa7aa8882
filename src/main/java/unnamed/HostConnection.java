package unnamed;

/** What the host is doing with a single-side FOTA run. */
public enum HostConnection {
    UNKNOWN,
    StartFota,
    Commit
}
