/*
 * Abstract base that fixes one Plugin2 configuration for the life of each subclass instance.
 */
package unnamed;

public abstract class ConfigHolder {
    public final Plugin2 config;

    public ConfigHolder(Plugin2 config) {
        this.config = config;
    }
}
