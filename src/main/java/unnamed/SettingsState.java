/*
 * Mutable set of view settings: boolean flags, a ViewConfig, and int mode, size, count, index and
 * rotation values.
 */
package unnamed;

public final class SettingsState {
   public boolean active;
   public boolean enabled;
   public boolean flagOne;
   public ViewConfig config;
   public boolean flagTwo;
   public int mode;
   public int height;
   public int count;
   public int width;
   public int index;
   public int rotation;
}
