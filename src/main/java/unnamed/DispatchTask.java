/*
 * Runnable that hands one load event to the LoadEventCollector held by the owning Dispatcher. It
 * passes the pair's Integer and EntryKey with the request and options, and actionId chooses
 * between a completed and a canceled report.
 */
package unnamed;

import android.util.Pair;

public final class DispatchTask implements Runnable {
    public final int actionId;
    public final Dispatcher owner;
    public final Pair argPair;
    public final LoadRequest request;
    public final Context2 options;

    public DispatchTask(Dispatcher owner, Pair argPair, LoadRequest request, Context2 options, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.argPair = argPair;
        this.request = request;
        this.options = options;
    }

    @Override
    public final void run() {
        // Only 0 reports completion; any other id reports cancellation.
        switch (this.actionId) {
            case 0:
                ((LoadEventCollector) this.owner.holder.collector).onLoadCompleted((Integer) this.argPair.first, (EntryKey) this.argPair.second, this.request, this.options);
                return;
            default:
                ((LoadEventCollector) this.owner.holder.collector).onLoadCanceled((Integer) this.argPair.first, (EntryKey) this.argPair.second, this.request, this.options);
        }
    }
}
