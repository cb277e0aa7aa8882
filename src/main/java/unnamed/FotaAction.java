package unnamed;

/** What a relay FOTA run is doing on both sides. */
public enum FotaAction {
    UNKNOWN,
    StartFota,
    TwsCommit,
    RoleSwitch
}
