/*
 * Fans each location update out to every LocationListener in the list, in insertion order,
 * starting with one default listener built from the context and configuration.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeListener implements LocationListener{

    public CompositeListener(final Context context, final LocationConfig locationConfig) {
        this.listeners = new ArrayList<>();
        this.listeners.add(new DefaultLocationListener(context, locationConfig));
    }

    public final ArrayList listeners;

    @Override
    public final void onLocationUpdate(final LocationUpdatesCallback locationUpdatesCallback) {
        // Adding to or removing from the list while this loop runs makes the ArrayList iterator
        // throw.
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((LocationListener)iterator.next()).onLocationUpdate(locationUpdatesCallback);
        }
    }
}
