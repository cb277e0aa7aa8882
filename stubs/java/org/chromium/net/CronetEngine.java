// Stands in for Cronet's CronetEngine (org.chromium.net), which no registry here serves: it makes
// requests that run over HttpURLConnection on the engine's own network threads. HTTP/2, QUIC and
// Brotli are accepted and not used (HttpURLConnection speaks HTTP/1.1); with the disk cache on,
// requests may use HttpURLConnection's cache, that is, the ResponseCache installed in the process.
package org.chromium.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CronetEngine {
    final boolean useCaches;
    final ExecutorService network = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cronet-network");
        thread.setDaemon(true);
        return thread;
    });

    private CronetEngine(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(this, url, callback, executor);
    }

    public static final class Builder {
        public static final int HTTP_CACHE_DISABLED = 0;
        public static final int HTTP_CACHE_DISK = 1;

        private int cacheMode = HTTP_CACHE_DISABLED;
        private String storagePath;

        public Builder(Context context) {
        }

        public Builder enableHttp2(boolean enabled) {
            return this;
        }

        public Builder enableQuic(boolean enabled) {
            return this;
        }

        public Builder enableBrotli(boolean enabled) {
            return this;
        }

        public Builder setStoragePath(String path) {
            storagePath = path;
            return this;
        }

        public Builder enableHttpCache(int mode, long maxSize) {
            cacheMode = mode;
            return this;
        }

        /** A disk cache needs a storage path. */
        public CronetEngine build() {
            if (cacheMode == HTTP_CACHE_DISK && storagePath == null) {
                throw new IllegalArgumentException("A disk cache needs a storage path");
            }
            return new CronetEngine(cacheMode == HTTP_CACHE_DISK);
        }
    }
}
