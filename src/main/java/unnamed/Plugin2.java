package unnamed;

/** The plugin configuration a ConfigHolder holds. */
public interface Plugin2 {
}
