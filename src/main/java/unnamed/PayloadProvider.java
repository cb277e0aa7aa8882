/*
 * Optional hooks; the defaults return null metadata and payload and ignore config.
 */
package unnamed;

public interface PayloadProvider {
    default Dimensions getMetadata() {
        return null;
    }

    default void applyConfig(ProviderConfig config) {

    }

    default byte[] getPayload() {
        return null;
    }

}
