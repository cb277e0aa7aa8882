package unnamed;

/** A configuration that a ConfigProvider creates. */
public interface ProvidedConfig {
}
