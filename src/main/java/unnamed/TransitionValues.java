/*
 * Pairs a View with a map of captured values and a list of pending transitions. Equality and
 * hashing use only the view's identity and the map's contents.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final View view;
    public final ArrayList pendingTransitions = new ArrayList();

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof TransitionValues) {
            TransitionValues that = (TransitionValues) o;
            // The view is compared by reference and the map by content. pendingTransitions plays
            // no part in equality.
            return this.view == that.view && this.values.equals(that.values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String hexHash = Integer.toHexString(this.hashCode());
        String text = StringUtil.builderOf("TransitionValues@" + hexHash + ":\n", "    view = ").append(this.view).append("\n").toString();
        text = text.concat("    values:");
        HashMap valueMap = this.values;
        // Keys are cast to String and appear in HashMap order. The first entry follows "values:"
        // on the same line, and each entry is indented by four spaces and ends with a newline.
        for (String key : (Set<String>) valueMap.keySet()) {
            text = new StringBuilder(text).append("    ").append(key).append(": ").append(valueMap.get(key)).append("\n").toString();
        }
        return text;
    }
}
