/*
 * Dispatches activity results from the Flutter plugin registry to a list of listeners, and builds
 * those listeners. create returns ln2 when forceDefault is set. Otherwise it returns py1 only when
 * l32.d.b(context, m32.a) returns 0, and a NoClassDefFoundError counts as unavailable.
 * onActivityResult offers each result to the listeners in list order and stops at the first one
 * that returns true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityResultDispatcher implements PluginRegistry.ActivityResultListener {
    public static ActivityResultDispatcher instance;
    public final CopyOnWriteArrayList<jn2> listeners = new CopyOnWriteArrayList<>();

    public static jn2 create(Context context, boolean forceDefault, on2 options) {
        if (forceDefault) {
            return new ln2(context, options);
        }
        boolean available;
        try {
            available = l32.d.b(context, m32.a) == 0;
        } catch (NoClassDefFoundError unused) {
            available = false;
        }
        return available ? new py1(context, options) : new ln2(context, options);
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<jn2> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            // Listeners receive only the request and result codes; the Intent is not passed on.
            if (iterator.next().c(requestCode, resultCode)) {
                return true;
            }
        }
        return false;
    }
}
