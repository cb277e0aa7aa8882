package unnamed;

/** Base of ProxyWrapper: holds its provider. */
public abstract class WrapperBase {
    public final ProviderSource provider;

    public WrapperBase(ProviderSource provider) {
        this.provider = provider;
    }
}
