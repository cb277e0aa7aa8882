package unnamed;

/** The view configuration SettingsState holds. */
public interface ViewConfig {
}
