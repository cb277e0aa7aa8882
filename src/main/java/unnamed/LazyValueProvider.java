/*
 * Supplier over a lazily obtained ModeResult: a nonzero tag returns its value, while tag 0 passes
 * its mode to the holder's factory and returns the ModeHandler produced.
 */
package unnamed;

public final class LazyValueProvider implements ValueSupplier {
    public final int tag;
    public final ProviderHolder delegate;

    public LazyValueProvider(ProviderHolder delegate, int tag) {
        this.tag = tag;
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        if (this.tag != 0) {
            return ((ModeResult) this.delegate.lazy.getValue()).value;
        }

        return (ModeHandler) this.delegate.factory.invoke(((ModeResult) this.delegate.lazy.getValue()).mode);
    }

}
