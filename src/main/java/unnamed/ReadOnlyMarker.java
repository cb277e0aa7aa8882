package unnamed;

/** Marks a collection that Kotlin sees as read-only. */
public interface ReadOnlyMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
