/*
 * Mutable pair of an Android Size and an orientation int. EMPTY is a shared instance holding a
 * null size and orientation 0, the same values the no-argument constructor leaves.
 */
package unnamed;

import android.util.Size;

public final class ViewportConfig {
    public static final ViewportConfig EMPTY;

    static {
        ViewportConfig config = new ViewportConfig();
        config.size = null;
        config.orientation = 0;
        EMPTY = config;
    }

    public Size size = null;
    public int orientation = 0;

    public ViewportConfig(int orientation, Size size) {
        this.size = size;
        this.orientation = orientation;
    }

    public ViewportConfig() {
    }
}
