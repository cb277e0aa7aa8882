package unnamed;

/** What an ObjectFactory builds its object from. */
public interface DependencyContainer {
}
