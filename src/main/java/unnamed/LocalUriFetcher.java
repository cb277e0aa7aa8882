/*
 * Loads data for a content Uri through a ContentResolver and hands it to a callback; subclasses
 * decide how the data is opened and closed. loadData stores whatever openData returns so that
 * cleanup can later pass it to closeData. A failure to open goes to the callback's failure path.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalUriFetcher implements ResourceFetcher {
    public Object data;
    public final ContentResolver contentResolver;
    public final Uri uri;
    public final boolean enabled;

    public LocalUriFetcher(ContentResolver contentResolver, Uri uri, boolean enabled) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.enabled = enabled;
    }

    @Override
    public final void cleanup() {
        // Only data that a successful loadData stored is closed; calling this before any load does
        // nothing.
        Object obj = this.data;
        if (obj != null) {
            try {
                closeData(obj);
            } catch (IOException e) {
                // failures while closing are ignored
            }
        }
    }

    public abstract void closeData(Object obj) throws IOException;

    @Override
    public final void loadData(LoadPriority priority, FetchCallback callback) {
        try {
            // Only FileNotFoundException is caught, so any other exception from openData
            // propagates to the caller of loadData.
            Object opened = openData(contentResolver, uri);
            this.data = opened;
            callback.onDataReady(opened);
        } catch (FileNotFoundException e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for this tag; the callback is notified either way.
            if (Log.isLoggable("LocalUriFetcher", 3)) {
                Log.d("LocalUriFetcher", "Failed to open Uri", e);
            }
            callback.onLoadFailed(e);
        }
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final DataOrigin getOrigin() {
        return DataOrigin.LOCAL;
    }

    public abstract Object openData(ContentResolver contentResolver, Uri uri) throws FileNotFoundException;
}
