/*
 * Finishes setting up a profile store once its reader is ready; errors are simply forwarded to the
 * store's fail. onPrepared keeps the reader on the owner and builds a SpanRenderer from the reader
 * and the store's decoder and options. The renderer is primed by rendering each code-point string
 * in a set chosen by SDK level, then stored on the owner. Under the store's write lock, the store
 * is then set to state 1 and its pending items are moved into a new list. That list and the state
 * are posted to the store's handler.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

public final class ProfileSaveCallback extends CallbackBase {

    public final ProfileSaveHolder owner;

    public ProfileSaveCallback(ProfileSaveHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable error) {
        ((ProfileStore) owner.store).fail(error);
    }

    @Override
    public final void onPrepared(UsbAbProbeReader preparedReader) {
        owner.reader = preparedReader;
        // touches SpanRenderer so its static state is initialised
        Object temp = SpanRenderer.EMPTY;
        UsbAbProbeReader reader = (UsbAbProbeReader) owner.reader;
        ProfileStore store = (ProfileStore) owner.store;
        StringDecoder decoder = store.decoder;
        FormatOptions options = store.options;
        Set locales;
        // API 34 and later take the set from Api34Sets; older versions use LegacySets.
        if (Build.VERSION.SDK_INT >= 34) {
            locales = Api34Sets.get();
        } else {
            locales = LegacySets.get();
        }
        SpanRenderer renderer = new SpanRenderer();
        renderer.decoder = decoder;
        renderer.reader = reader;
        renderer.options = options;

        if (!locales.isEmpty()) {
            for (Object item : locales) {
                // Each set item is an int array of code points; it is turned into a string and
                // rendered in full.
                int[] codes = (int[]) item;
                String text = new String(codes, 0, codes.length);
                CameraExecutor uri = new CameraExecutor(text, 20);
                renderer.render(text, 0, text.length(), 1, true, uri);
            }
        }
        owner.renderer = renderer;
        ProfileStore store2 = (ProfileStore) owner.store;
        ArrayList tasks = new ArrayList<>();
        ReadWriteLock lock = (ReadWriteLock) store2.lock;
        // The state change and the draining of pending happen in one write-lock hold, so anyone
        // taking the lock sees both or neither.
        lock.writeLock().lock();

        try {
            store2.state = 1;
            tasks.addAll(store2.pending);
            store2.pending.clear();
        } finally {
            lock.writeLock().unlock();
        }
        Handler mainHandler = store2.handler;
        int state = store2.state;
        // The task gets its own list of the drained items, so clearing pending does not affect
        // what it handles when the handler runs it.
        HandleStateTask task = new HandleStateTask(tasks, state, null);
        mainHandler.post(task);
    }
}
