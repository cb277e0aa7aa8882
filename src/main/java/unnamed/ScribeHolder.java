/*
 * Mutable holder for one ScribePlugin reference, which starts out null.
 */
package unnamed;

import io.flutter.plugin.editing.ScribePlugin;

public final class ScribeHolder {
    public ScribePlugin scribe;
}
