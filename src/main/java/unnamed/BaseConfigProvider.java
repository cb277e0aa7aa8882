package unnamed;

/** Base of ConfigProvider. */
public interface BaseConfigProvider {
}
