/*
 * Serves the Cronet channel methods: plain requests, multipart uploads, downloads to a file, and
 * cancellation by id. Each start method checks its arguments and builds a UrlRequest on one
 * process-wide CronetEngine. It registers the request in activeRequests and schedules a cancel as
 * a timeout, and only then starts it. A per-call callback object then reads the response on the
 * cached thread pool. That callback removes the id from activeRequests and finishes through one of
 * the complete*Once helpers. The helpers let only the first outcome through and stop the timeout.
 * A timed-out or cancelled call ends in the callback's onCanceled, which reports status 499.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.CronetEngine;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import kotlin.jvm.internal.Ref.BooleanRef;
import unnamed.Charsets;
import unnamed.EmptyMap;
import unnamed.ExpandingBuffer;
import kotlin.jvm.internal.Ref.IntRef;
import unnamed.Lazy;
import unnamed.ListJoiner;
import kotlin.jvm.internal.Ref.LongRef;
import unnamed.NoArgFunction;
import kotlin.jvm.internal.Ref.ObjectRef;
import unnamed.StreamUtils;
import unnamed.StringUtils;
import unnamed.SynchronizedLazy;

public final class CronetHandler implements MethodHandler {

  /**
   * 20 MiB of disk cache, used only when the engine is built with a storage directory.
   */
  private static final long CACHE_SIZE_BYTES = 20L * 1024L * 1024L;

  public static final Companion Companion = new Companion();

  private final Context context;
  final MethodChannel channel;
  /**
   * Callbacks run on executor threads, so each reply to Dart is posted through this handler to the
   * main looper.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Runs Cronet callbacks and upload data providers; a cached pool grows with the number of
   * requests in flight.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * One thread runs every timeout; each task only calls UrlRequest.cancel.
   */
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  /**
   * Maps call id to live request so cronetCancel can find it. Entries are removed by handleCancel,
   * by the end callbacks, or when a start fails.
   */
  final ConcurrentHashMap<String, UrlRequest> activeRequests = new ConcurrentHashMap<>();

  /**
   * The engine is built on first use and not in the constructor, so a handler that never serves a
   * call never builds one.
   */
  private final Lazy engine = new SynchronizedLazy(this::resolveEngine);

  public CronetHandler(@NonNull Context context, @NonNull MethodChannel channel) {
    this.context = context;
    this.channel = channel;
  }

  private CronetEngine resolveEngine() {
    return Companion.sharedEngine(context);
  }

  private CronetEngine getEngine() {
    return (CronetEngine) engine.getValue();
  }

  /**
   * One engine per process, shared by every handler instance; volatile so the unlocked check in
   * sharedEngine sees a fully built engine.
   */
  private static volatile CronetEngine sharedEngine;
  private static final Object engineLock = new Object();

  public static final class Companion {

    private Companion() {
    }

    /**
     * Double-checked locking: the first read skips the lock once an engine exists, and the second
     * read inside the lock stops two threads from both building one.
     */
    private CronetEngine sharedEngine(Context context) {
      CronetEngine existing = sharedEngine;
      if (existing != null) return existing;
      synchronized (engineLock) {
        existing = sharedEngine;
        if (existing != null) return existing;
        CronetEngine engine = null;
        try {
          engine = buildWithDiskCache(context);
        } catch (IllegalStateException e) {
          Log.w("CronetHandler", "Cronet disk cache path already in use, falling back to no cache", e);
        }
        // Also covers buildWithDiskCache returning null when there is no cache directory.
        if (engine == null) {
          engine = buildWithoutCache(context);
        }
        sharedEngine = engine;
        return engine;
      }
    }

    private CronetEngine buildWithDiskCache(Context ctx) {
      File cacheDir = ctx.getCacheDir();
      if (cacheDir == null) return null;
      // The process id in the directory name gives each process its own storage path.
      File storageDir = new File(cacheDir, "cronet_" + Process.myPid());
      if (!storageDir.exists()) {
        storageDir.mkdirs();
      }
      CronetEngine.Builder builder = new CronetEngine.Builder(ctx.getApplicationContext())
          .enableHttp2(true)
          .enableQuic(true)
          .enableBrotli(true);
      File storageDirToUse = storageDir;
      builder.setStoragePath(storageDirToUse.getAbsolutePath());
      builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, CACHE_SIZE_BYTES);
      return builder.build();
    }

    private CronetEngine buildWithoutCache(Context ctx) {
      CronetEngine.Builder builder = new CronetEngine.Builder(ctx.getApplicationContext())
          .enableHttp2(true)
          .enableQuic(true)
          .enableBrotli(true);
      // Disabled caching takes a size of 0, as no storage path is set on this builder.
      builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0L);
      return builder.build();
    }
  }

  @Override
  public boolean handleMethod(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Returning false means this handler did not take the call, for a null method name as for an
    // unknown one.
    if (call.method == null) {
      return false;
    }
    switch (call.method) {
      case "cronetRequest":
        handleRequest(call, result);
        return true;
      case "cronetUpload":
        handleUpload(call, result);
        return true;
      case "cronetDownload":
        handleDownload(call, result);
        return true;
      case "cronetCancel":
        handleCancel(call, result);
        return true;
      default:
        return false;
    }
  }

  /* ===================== Request ===================== */

  private void handleRequest(MethodCall call, MethodChannel.Result result) {
    String url = (String) call.argument("url");
    // A blank url such as "  " is rejected before any engine or request is built.
    if (url == null || StringUtils.isBlank(url)) {
      result.error("INVALID_ARGUMENT", "url is required", null);
      return;
    }
    String method = (String) call.argument("method");
    if (method == null) method = "GET";
    Map<String, String> headers = extractStringMap(call.argument("headers"));
    String body = (String) call.argument("body");
    String id = (String) call.argument("id");
    if (id == null) id = UUID.randomUUID().toString();
    Number timeoutMsNum = (Number) call.argument("timeoutMs");
    // With no timeoutMs the request is cancelled after 180000 ms, which is three minutes.
    long timeoutMs = timeoutMsNum != null ? timeoutMsNum.longValue() : 180000L;

    // Cronet's UrlRequest.read requires a direct ByteBuffer; 32 KiB is read per onReadCompleted.
    ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 32);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    AtomicBoolean completed = new AtomicBoolean(false);

    // Empty until the timeout is scheduled; the callback reads it later to cancel the timer.
    ObjectRef timeoutFuture = new ObjectRef();

    CronetRequestCallback callback = new CronetRequestCallback(
        buffer, output, this, id, url, result, completed, timeoutFuture);

    try {
      UrlRequest.Builder builder = getEngine().newUrlRequestBuilder(url, callback, executor)
          .setHttpMethod(method);

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        builder.addHeader(entry.getKey(), entry.getValue());
      }

      // An empty or absent body sends no upload data; a body is sent as UTF-8 bytes.
      if (body != null && !body.isEmpty()) {
        byte[] bytes = body.getBytes(Charsets.UTF_8);
        builder.setUploadDataProvider(UploadDataProviders.create(bytes), executor);
      }

      UrlRequest request = builder.build();
      // The request is registered and its timeout scheduled before start. Cronet callbacks begin
      // only after start, so cancel by id works right away and every end callback can cancel the
      // timer.
      activeRequests.put(id, request);
      timeoutFuture.element = scheduler.schedule(request::cancel, timeoutMs, TimeUnit.MILLISECONDS);
      request.start();
    } catch (Exception e) {
      // The id may not have been registered yet; the remove is harmless then, and the caller gets
      // CRONET_INIT_FAILED with the exception message.
      activeRequests.remove(id);
      Log.e("CronetHandler", "handleRequest error", e);
      result.error("CRONET_INIT_FAILED", e.getMessage(), null);
    }
  }

  static void completeRequestOnce(
      AtomicBoolean completed,
      ObjectRef timeoutFuture,
      NoArgFunction action
  ) {
    // compareAndSet lets only the first caller run the action, whether it is success, failure or
    // cancel. A later onCanceled, caused by the timeout firing during completion, is dropped.
    if (completed.compareAndSet(false, true)) {
      ScheduledFuture<?> future = (ScheduledFuture<?>) timeoutFuture.element;
      if (future != null) {
        // Stops the pending timeout; if it already fired, the cancel has no effect.
        future.cancel(true);
      }
      action.invoke();
    }
  }

  /* ===================== Upload ===================== */

  private void handleUpload(MethodCall call, MethodChannel.Result result) {
    String url = (String) call.argument("url");
    String filePath = (String) call.argument("filePath");
    if (url == null || StringUtils.isBlank(url) || filePath == null || StringUtils.isBlank(filePath)) {
      result.error("INVALID_ARGUMENT", "url and filePath are required", null);
      return;
    }
    String method = (String) call.argument("method");
    if (method == null) method = "POST";
    Map<String, String> headers = extractStringMap(call.argument("headers"));
    Map<String, String> fields = extractStringMap(call.argument("fields"));
    String fieldName = (String) call.argument("fieldName");
    if (fieldName == null) fieldName = "file";
    String fileName = (String) call.argument("fileName");
    if (fileName == null) fileName = new File(filePath).getName();
    String mimeType = (String) call.argument("mimeType");
    if (mimeType == null) mimeType = "application/octet-stream";
    String id = (String) call.argument("id");
    if (id == null) id = UUID.randomUUID().toString();
    Number timeoutMsNum = (Number) call.argument("timeoutMs");
    long timeoutMs = timeoutMsNum != null ? timeoutMsNum.longValue() : 180000L;

    File file = new File(filePath);
    if (!file.exists()) {
      result.error("INVALID_ARGUMENT", "file not found", null);
      return;
    }

    // A random UUID makes the boundary very unlikely to appear inside the file or field data.
    String boundary = "----acme-" + UUID.randomUUID();

    ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 32);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    AtomicBoolean completed = new AtomicBoolean(false);
    ObjectRef timeoutFuture = new ObjectRef();

    CronetUploadCallback callback = new CronetUploadCallback(
        buffer, output, this, id, url, result, completed, timeoutFuture);

    try {
      // The whole file is read into memory here, inside the try, so a read error (a directory, a
      // file without read permission) answers CRONET_INIT_FAILED.
      byte[] multipartBody = buildMultipartBody(boundary, fieldName, fileName, mimeType, fields, file);
      UrlRequest.Builder builder = getEngine().newUrlRequestBuilder(url, callback, executor)
          .setHttpMethod(method);

      // The caller's headers are copied in order. The boundary's Content-Type then replaces any
      // caller entry keyed exactly "Content-Type", while other spellings of that name stay.
      LinkedHashMap<String, String> uploadHeaders = new LinkedHashMap<>(headers);
      uploadHeaders.put("Content-Type", "multipart/form-data; boundary=" + boundary);
      for (Map.Entry<String, String> entry : uploadHeaders.entrySet()) {
        builder.addHeader(entry.getKey(), entry.getValue());
      }
      builder.setUploadDataProvider(UploadDataProviders.create(multipartBody), executor);

      UrlRequest request = builder.build();
      activeRequests.put(id, request);
      timeoutFuture.element = scheduler.schedule(request::cancel, timeoutMs, TimeUnit.MILLISECONDS);
      request.start();
    } catch (Exception e) {
      activeRequests.remove(id);
      Log.e("CronetHandler", "handleUpload error", e);
      result.error("CRONET_INIT_FAILED", e.getMessage(), null);
    }
  }

  static void completeUploadOnce(
      AtomicBoolean completed,
      ObjectRef timeoutFuture,
      NoArgFunction action
  ) {
    if (completed.compareAndSet(false, true)) {
      ScheduledFuture<?> future = (ScheduledFuture<?>) timeoutFuture.element;
      if (future != null) {
        future.cancel(true);
      }
      action.invoke();
    }
  }

  /* ===================== Download ===================== */

  private void handleDownload(MethodCall call, MethodChannel.Result result) {
    String url = (String) call.argument("url");
    String savePath = (String) call.argument("savePath");
    if (url == null || StringUtils.isBlank(url) || savePath == null || StringUtils.isBlank(savePath)) {
      result.error("INVALID_ARGUMENT", "url and savePath are required", null);
      return;
    }
    Map<String, String> headers = extractStringMap(call.argument("headers"));
    String id = (String) call.argument("id");
    if (id == null) id = UUID.randomUUID().toString();
    Number timeoutMsNum = (Number) call.argument("timeoutMs");
    long timeoutMs = timeoutMsNum != null ? timeoutMsNum.longValue() : 180000L;

    File destFile = new File(savePath);
    File parent = destFile.getParentFile();
    // Creates missing parent directories so the callback can open the output file; a bare file
    // name has no parent and skips this.
    if (parent != null) parent.mkdirs();

    ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 32);
    AtomicBoolean completed = new AtomicBoolean(false);
    ObjectRef timeoutFuture = new ObjectRef();
    ObjectRef outputStream = new ObjectRef();
    ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
    LongRef contentLength = new LongRef();
    // These defaults hold until onResponseStarted runs: length -1, status -1, empty headers, and
    // writing to file.
    contentLength.element = -1L;
    IntRef statusCode = new IntRef();
    statusCode.element = -1;
    ObjectRef responseHeaders = new ObjectRef();
    responseHeaders.element = EmptyMap.INSTANCE;
    BooleanRef writeToFile = new BooleanRef();
    writeToFile.element = true;

    CronetDownloadCallback callback = new CronetDownloadCallback(
        statusCode, responseHeaders, this, contentLength, writeToFile, outputStream,
        destFile, buffer, errorBuffer, id, url, savePath,
        result, completed, timeoutFuture);

    try {
      UrlRequest.Builder builder = getEngine().newUrlRequestBuilder(url, callback, executor)
          .setHttpMethod("GET");

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        builder.addHeader(entry.getKey(), entry.getValue());
      }

      UrlRequest request = builder.build();
      activeRequests.put(id, request);
      timeoutFuture.element = scheduler.schedule(request::cancel, timeoutMs, TimeUnit.MILLISECONDS);
      request.start();
    } catch (Exception e) {
      activeRequests.remove(id);
      Log.e("CronetHandler", "handleDownload error", e);
      result.error("CRONET_INIT_FAILED", e.getMessage(), null);
    }
  }

  static void completeDownloadOnce(
      AtomicBoolean completed,
      ObjectRef timeoutFuture,
      NoArgFunction action
  ) {
    if (completed.compareAndSet(false, true)) {
      ScheduledFuture<?> future = (ScheduledFuture<?>) timeoutFuture.element;
      if (future != null) {
        future.cancel(true);
      }
      action.invoke();
    }
  }

  /* ===================== Cancel ===================== */

  private void handleCancel(MethodCall call, MethodChannel.Result result) {
    String id = (String) call.argument("id");
    if (id == null || StringUtils.isBlank(id)) {
      result.error("INVALID_ARGUMENT", "id is required", null);
      return;
    }
    // Removing first means a second cancel for the same id finds nothing and cancels nothing.
    UrlRequest request = activeRequests.remove(id);
    if (request != null) {
      request.cancel();
    }
    // Answers true even when the id is unknown or has already finished; the cancelled request
    // itself reports 499 through its own result.
    result.success(true);
  }

  /* ===================== Helpers ===================== */

  private Map<String, String> extractStringMap(Object raw) {
    // A missing or non-map argument gives an empty map, so callers can loop over the result
    // without a null check.
    if (!(raw instanceof Map)) return EmptyMap.INSTANCE;
    Map<String, String> out = new LinkedHashMap<>();
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) raw).entrySet()) {
      // Entries with a null key or value are dropped, and others are converted with toString, so
      // {"X-Count": 3} becomes "X-Count" -> "3".
      if (entry.getKey() == null || entry.getValue() == null) continue;
      out.put(entry.getKey().toString(), entry.getValue().toString());
    }
    return out;
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  private byte[] buildMultipartBody(
      String boundary,
      String fieldName,
      String fileName,
      String mimeType,
      Map<String, String> fields,
      File file
  ) {
    // Each plain field becomes a part ended by CRLF. With boundary B and field a=1 this adds
    // "--B", a Content-Disposition line for name "a", an empty line, then "1".
    StringBuilder prefix = new StringBuilder();
    for (Map.Entry<String, String> entry : fields.entrySet()) {
      prefix.append("--").append(boundary).append("\r\n");
      prefix.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n");
      prefix.append("\r\n").append(entry.getValue()).append("\r\n");
    }
    // The file part comes last, with its name, filename and Content-Type, and a blank line before
    // the raw bytes.
    prefix.append("--").append(boundary).append("\r\n");
    prefix.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
        .append(fileName).append("\"\r\n");
    prefix.append("Content-Type: ").append(mimeType).append("\r\n\r\n");

    byte[] prefixBytes = prefix.toString().getBytes(Charsets.UTF_8);
    byte[] fileBytes;
    try (FileInputStream stream = new FileInputStream(file)) {
      long length = file.length();
      // A byte array is indexed by int, so a file longer than Integer.MAX_VALUE bytes cannot be
      // held and is refused up front.
      if (length > Integer.MAX_VALUE) {
        throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
      }
      int size = (int) length;
      fileBytes = new byte[size];
      int remaining = size;
      int offset = 0;
      // read may return fewer bytes than asked, so the loop continues until size bytes are read or
      // end of stream.
      while (remaining > 0) {
        int read = stream.read(fileBytes, offset, remaining);
        if (read < 0) {
          break;
        }
        remaining -= read;
        offset += read;
      }
      // The file shrank after length() was read; the array is cut down to the bytes actually read.
      if (remaining > 0) {
        fileBytes = Arrays.copyOf(fileBytes, offset);
      } else {
        // The file may have grown since its length was taken; read whatever is left.
        int extra = stream.read();
        if (extra != -1) {
          ExpandingBuffer overflow = new ExpandingBuffer(8193);
          overflow.write(extra);
          StreamUtils.copy(stream, overflow);
          // Adding the overflow to size can pass Integer.MAX_VALUE and wrap to a negative total,
          // which is caught here.
          int totalSize = overflow.size() + size;
          if (totalSize < 0) {
            throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
          }
          byte[] overflowBytes = overflow.buffer();
          fileBytes = Arrays.copyOf(fileBytes, totalSize);
          // Copies only overflow.size() bytes, as the buffer returned by buffer() can be longer
          // than its contents.
          System.arraycopy(overflowBytes, 0, fileBytes, size, overflow.size());
        }
      }
    } catch (IOException e) {
      // Rethrows the IOException unchecked; handleUpload's catch of Exception turns it into
      // CRONET_INIT_FAILED.
      throw sneakyThrow(e);
    }
    // The closing delimiter adds "--" after the boundary; the CRLF before it ends the file bytes.
    byte[] suffixBytes = ("\r\n--" + boundary + "--\r\n").getBytes(Charsets.UTF_8);

    // Prefix, file bytes and suffix are copied in that order into one array sized to their total
    // length.
    byte[] result = new byte[prefixBytes.length + fileBytes.length + suffixBytes.length];
    System.arraycopy(prefixBytes, 0, result, 0, prefixBytes.length);
    System.arraycopy(fileBytes, 0, result, prefixBytes.length, fileBytes.length);
    System.arraycopy(suffixBytes, 0, result, prefixBytes.length + fileBytes.length, suffixBytes.length);
    return result;
  }

  /**
   * Names are lowercased with Locale.ROOT, so lookups such as "content-length" work whatever case
   * the server used. Values for one name are joined by ListJoiner with ",". If two names differ
   * only in case, the later one overwrites the earlier.
   */
  Map<String, String> flattenHeaders(@NonNull UrlResponseInfo info) {
    Map<String, String> out = new LinkedHashMap<>();
    for (Map.Entry<String, List<String>> entry : info.getAllHeaders().entrySet()) {
      out.put(
          entry.getKey().toLowerCase(Locale.ROOT),
          ListJoiner.joinToString(entry.getValue(), ",", null, null, null, 62)
      );
    }
    return out;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception pass through a method that does not declare it;
    // the declared return type is never reached.
    throw (T) thrown;
  }
}
