package unnamed;

/** Marks a location value (LatLng). */
public interface LocationEntry {
}
