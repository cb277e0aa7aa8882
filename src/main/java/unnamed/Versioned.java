package unnamed;

/** Marks a versioned store (ConfigurableStore). */
public interface Versioned {
}
