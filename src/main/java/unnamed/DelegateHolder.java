/*
 * Wraps a single ScriptSource reference that is fixed when the holder is constructed.
 */
package unnamed;

public final class DelegateHolder {
    public final ScriptSource delegate;

    public DelegateHolder(ScriptSource delegate) {
        this.delegate = delegate;
    }
}
