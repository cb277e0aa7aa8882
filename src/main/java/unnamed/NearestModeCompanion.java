package unnamed;

/** The companion of NearestMode. */
public final class NearestModeCompanion {
}
