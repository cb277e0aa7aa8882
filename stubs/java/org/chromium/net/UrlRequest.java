// Stands in for Cronet's UrlRequest (org.chromium.net): one HTTP request over HttpURLConnection.
// The network work runs on the engine's threads; the Callback runs on the caller's executor, one
// call at a time, in Cronet's order: onRedirectReceived for each redirect (answered by
// followRedirect or cancel), onResponseStarted, one onReadCompleted for each read() that got
// bytes, then exactly one of onSucceeded, onFailed or onCanceled, after which nothing more is
// called. A cancel before the response has started gives onCanceled no response info.
package org.chromium.net;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UrlRequest {
    private final CronetEngine engine;
    private final Callback callback;
    private final Executor executor;
    private final List<String[]> headers;
    private final UploadDataProvider upload;
    private final Executor uploadExecutor;
    private final Object callbackLock = new Object();
    private final AtomicBoolean finished = new AtomicBoolean();
    private volatile String url;
    private volatile String method;
    private volatile boolean sendsBody;
    private volatile String redirectUrl;
    private volatile HttpURLConnection connection;
    private volatile InputStream body;
    private volatile UrlResponseInfo info;

    private UrlRequest(Builder builder) {
        engine = builder.engine;
        callback = builder.callback;
        executor = builder.executor;
        headers = builder.headers;
        upload = builder.upload;
        uploadExecutor = builder.uploadExecutor;
        url = builder.url;
        method = builder.method != null ? builder.method : upload != null ? "POST" : "GET";
        sendsBody = upload != null;
    }

    public void start() {
        engine.network.execute(this::open);
    }

    public void followRedirect() {
        url = redirectUrl;
        engine.network.execute(this::open);
    }

    /** Reads the next bytes of the body into the buffer; onReadCompleted or onSucceeded follows. */
    public void read(ByteBuffer buffer) {
        engine.network.execute(() -> {
            try {
                byte[] chunk = new byte[buffer.remaining()];
                int count = body.read(chunk);
                if (count < 0) {
                    body.close();
                    finish(() -> callback.onSucceeded(this, info));
                    return;
                }
                buffer.put(chunk, 0, count);
                info.receivedByteCount += count;
                post(() -> callback.onReadCompleted(this, info, buffer));
            } catch (Exception e) {
                fail("Read failed", e);
            }
        });
    }

    public void cancel() {
        if (finished.compareAndSet(false, true)) {
            disconnect();
            executor.execute(() -> call(() -> callback.onCanceled(this, info)));
        }
    }

    private void open() {
        try {
            HttpURLConnection opened = (HttpURLConnection) new URL(url).openConnection();
            connection = opened;
            if (finished.get()) {
                opened.disconnect();
                return;
            }
            opened.setInstanceFollowRedirects(false);
            opened.setUseCaches(engine.useCaches);
            opened.setRequestMethod(method);
            for (String[] header : headers) {
                opened.addRequestProperty(header[0], header[1]);
            }
            if (sendsBody) {
                opened.setDoOutput(true);
                opened.setFixedLengthStreamingMode(upload.getLength());
                try (OutputStream out = opened.getOutputStream()) {
                    FutureTask<Void> write = new FutureTask<>(() -> {
                        upload.writeTo(out);
                        return null;
                    });
                    uploadExecutor.execute(write);
                    write.get();
                }
            }
            int status = opened.getResponseCode();
            info = new UrlResponseInfo(status, headersOf(opened));
            String location = opened.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                redirectUrl = new URL(new URL(url), location).toString();
                // As browsers do, a 303, or a 301/302 after a POST, goes on as a GET without body.
                if (status == 303 || (status <= 302 && "POST".equals(method))) {
                    method = "GET";
                    sendsBody = false;
                }
                opened.disconnect();
                post(() -> callback.onRedirectReceived(this, info, redirectUrl));
                return;
            }
            InputStream stream = status >= 400 ? opened.getErrorStream() : opened.getInputStream();
            body = stream != null ? stream : InputStream.nullInputStream();
            post(() -> callback.onResponseStarted(this, info));
        } catch (Exception e) {
            fail("Request failed", e);
        }
    }

    /** Header fields in the order received (the status line, which has no name, left out). */
    private static Map<String, List<String>> headersOf(HttpURLConnection opened) {
        Map<String, List<String>> all = new LinkedHashMap<>();
        for (int i = 0; opened.getHeaderField(i) != null; i++) {
            String name = opened.getHeaderFieldKey(i);
            if (name != null) {
                all.computeIfAbsent(name, key -> new ArrayList<>()).add(opened.getHeaderField(i));
            }
        }
        return all;
    }

    private void disconnect() {
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /** A network error; after a cancel the request has already finished and this does nothing. */
    private void fail(String message, Exception cause) {
        disconnect();
        Throwable reason = cause instanceof ExecutionException ? cause.getCause() : cause;
        finish(() -> callback.onFailed(this, info, new CronetException(message + ": " + reason, reason)));
    }

    private void finish(Step step) {
        if (finished.compareAndSet(false, true)) {
            executor.execute(() -> call(step));
        }
    }

    /** A step before the end; one that throws fails the request, as Cronet does. */
    private void post(Step step) {
        executor.execute(() -> {
            synchronized (callbackLock) {
                if (finished.get()) {
                    return;
                }
                try {
                    step.run();
                } catch (Exception e) {
                    if (finished.compareAndSet(false, true)) {
                        disconnect();
                        call(() -> callback.onFailed(this, info, new CronetException("Exception in UrlRequest.Callback", e)));
                    }
                }
            }
        });
    }

    private void call(Step step) {
        synchronized (callbackLock) {
            try {
                step.run();
            } catch (Exception e) {
                Log.e("UrlRequest", "Exception in UrlRequest.Callback", e);
            }
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    public static final class Builder {
        private final CronetEngine engine;
        private final String url;
        private final Callback callback;
        private final Executor executor;
        private final List<String[]> headers = new ArrayList<>();
        private String method;
        private UploadDataProvider upload;
        private Executor uploadExecutor;

        Builder(CronetEngine engine, String url, Callback callback, Executor executor) {
            this.engine = engine;
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        public Builder setHttpMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }

        public Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            upload = provider;
            uploadExecutor = executor;
            return this;
        }

        public UrlRequest build() {
            return new UrlRequest(this);
        }
    }

    /** What the caller does at each step of the request. */
    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) throws Exception;

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) throws Exception;

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

        public abstract void onCanceled(UrlRequest request, UrlResponseInfo info);
    }
}
