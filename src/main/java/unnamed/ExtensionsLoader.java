package unnamed;

/** Loads the window extensions through its class loader (WindowExtensionsSupplier). */
public final class ExtensionsLoader {
    public ClassLoader classLoader;
}
