/*
 * Captures Config.getInstance() once, when this class is first initialized, as a shared default.
 */
package unnamed;

public final class DefaultsHolder {

   public static final Config DEFAULT_INSTANCE = Config.getInstance();

}
