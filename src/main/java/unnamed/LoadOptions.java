package unnamed;

/** Options a ConfigProvider creates its configuration for. */
public interface LoadOptions {
}
