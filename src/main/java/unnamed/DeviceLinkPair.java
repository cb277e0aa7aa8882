/*
 * Holder whose final fields pair one LinkConfig with one LinkHandler; the constructor does not
 * check either for null.
 */
package unnamed;

public final class DeviceLinkPair {

    public final LinkConfig config;

    public final LinkHandler handler;

    public DeviceLinkPair(LinkConfig config, LinkHandler handler) {
        this.config = config;
        this.handler = handler;
    }
}
