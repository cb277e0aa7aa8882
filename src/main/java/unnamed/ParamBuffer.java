/*
 * Keeps a lock-guarded list of pending entries. enqueue adds a ConfiguredOutput; flush completes
 * each entry's Completion with its stream id, runs its Request, then clears the list; cancel runs
 * the request of each matching entry. The no-argument constructor owns a private lock (mode 0),
 * while the other shares a caller's lock (mode 1), which also turns toString into a listing of
 * entries.
 */
package unnamed;

import java.util.ArrayList;

public final class ParamBuffer implements ParamSink {
    public final Object lock;
    public final int mode;
    public final ArrayList entries;

    public ParamBuffer() {
        this.mode = 0;
        this.lock = new Object();
        this.entries = new ArrayList();
    }

    public ParamBuffer(Object lock) {
        this.mode = 1;
        this.lock = lock;
        this.entries = new ArrayList();
    }

    public void addPair(Object objParam, String strParam) {
        String entry = TextConcat.join(strParam, "=", String.valueOf(objParam));
        entries.add(entry);
    }

    @Override
    public void flush() {
        synchronized (this.lock) {
            ArrayList pendingTasks = this.entries;
            int size = pendingTasks.size();
            int i = 0;
            while (i < size) {
                Object taskObj = pendingTasks.get(i);
                i++;
                ConfiguredOutput task = (ConfiguredOutput) taskObj;

                // Completion is signalled before the request runs, one entry at a time, all while
                // the lock is held.
                task.graph.complete(task.streamId, null);
                task.deferrableSurface.run();
            }

            this.entries.clear();
        }
    }

    @Override
    public void enqueue(int streamId, Request deferrableSurface, Completion graph) {
        // Throws NullPointerException for a null request before the lock is taken, so no null
        // request enters the list.
        deferrableSurface.getClass();
        synchronized (this.lock) {
            this.entries.add(new ConfiguredOutput(streamId, deferrableSurface, graph));
        }
    }

    @Override
    public void cancel(Request request) {
        synchronized (this.lock) {
            ArrayList pendingTasks = this.entries;
            int size = pendingTasks.size();
            int i = 0;
            while (i < size) {
                Object taskObj = pendingTasks.get(i);
                i++;
                ConfiguredOutput task = (ConfiguredOutput) taskObj;
                task.getClass();
                // Every entry that matches under EqualityUtils.areEqual runs the given request, so
                // duplicates run it more than once.
                if (EqualityUtils.areEqual(task.deferrableSurface, request)) {
                    request.run();
                }
            }
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                // Mode 1 output, e.g. a plain Object lock with entries a=1 and b=2, gives
                // Object{a=1, b=2}, with no separator after the last entry.
                StringBuilder b = new StringBuilder(100);
                b.append(this.lock.getClass().getSimpleName());
                b.append('{');
                ArrayList d = this.entries;
                int e = d.size();
                for (int i = 0; i < e; i++) {
                    b.append((String) d.get(i));
                    if (i < e - 1) {
                        b.append(", ");
                    }
                }
                b.append('}');
                return b.toString();
            default:
                return super.toString();
        }
    }
}
