/*
 * Process-wide singleton that reads ConfigSource.manager once, during class initialization, and
 * keeps it in config.
 */
package unnamed;

public final class SharedHolder {
    public static final SharedHolder instance;
    public final UpgradeManager config;

    static {
        SharedHolder config = new SharedHolder();
        instance = config;
    }

    public SharedHolder() {
        UpgradeManager config = ConfigSource.manager;
        this.config = config;
    }
}
