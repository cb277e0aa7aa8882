package unnamed;

/** A menu whose changes MenuBuilderListener receives. */
public interface MenuBuilder {
}
