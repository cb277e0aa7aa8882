/*
 * Versioned type that can also supply its store configuration as a Payload.
 */
package unnamed;

public interface ConfigurableStore extends Versioned {

    Payload getStoreConfig();
}
