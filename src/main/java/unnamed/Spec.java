package unnamed;

/** A group of tracks: its length (TrackSupport). */
public final class Spec {
    public int length;
}
