package unnamed;

/** A store configuration (ConfigurableStore). */
public interface Payload {
}
