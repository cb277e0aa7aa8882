/*
 * Adds create2, which turns LoadOptions into a ProvidedConfig, to BaseConfigProvider.
 */
package unnamed;

public interface ConfigProvider extends BaseConfigProvider {
   ProvidedConfig create2(LoadOptions options);
}
