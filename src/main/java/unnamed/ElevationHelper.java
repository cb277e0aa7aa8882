/*
 * Card view helpers. One is a factory that returns LegacyStrategy for type 1 and DefaultStrategy
 * for any other type. The other keeps a card's stored elevation equal to the summed elevation of
 * its ancestor views and refreshes the delegate only when that sum changes.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

public abstract class ElevationHelper {
    public static AnimationStrategy createStrategy(int type) {
        if (type != 1) {
            return new DefaultStrategy();
        }
        return new LegacyStrategy();
    }

    public static void updateElevation(View view, CardViewDelegate delegate) {
        ElevationSettings settings = delegate.state.settings;
        if (settings == null || !settings.enabled) {
            return;
        }

        float parentElevation = 0f;
        ViewParent parent = view.getParent();
        // The walk stops at the first parent that is not a View; for example, ancestors at 2 and 4
        // give 6.
        while (parent instanceof View) {
            parentElevation += ((View) parent).getElevation();
            parent = parent.getParent();
        }

        CardState state = delegate.state;
        if (state.elevation != parentElevation) {
            state.elevation = parentElevation;
            delegate.refresh();
        }
    }
}
