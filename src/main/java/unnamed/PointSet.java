package unnamed;

/** The points a PointProvider reads from. */
public interface PointSet {
}
