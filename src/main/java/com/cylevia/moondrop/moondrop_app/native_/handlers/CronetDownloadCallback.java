/*
 * Receives Cronet's callbacks for one download started by CronetHandler.handleDownload and reports
 * the outcome to Flutter through the MethodChannel result. The handler creates the Ref holders and
 * passes them in. onResponseStarted fills in the status, the lowercased headers and the length,
 * and decides where the body goes. Each onReadCompleted then stores one chunk and asks for the
 * next. A 2xx body streams into the file and sends progress events. Any other status is kept in
 * memory and returned as the body, and the file is deleted. Each end callback finishes through
 * completeDownloadOnce, so only the first outcome reaches the result.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import kotlin.jvm.internal.Ref.BooleanRef;
import unnamed.EmptyMap;
import kotlin.jvm.internal.Ref.IntRef;
import unnamed.KeyValue;
import kotlin.jvm.internal.Ref.LongRef;
import unnamed.MapFactory;
import unnamed.NumberParser;
import kotlin.jvm.internal.Ref.ObjectRef;
import unnamed.Unit;

final class CronetDownloadCallback extends UrlRequest.Callback {
  private final CronetHandler owner;
  private final File file;
  private final ByteBuffer buffer;
  private final String requestId;
  private final String url;
  private final String savePath;
  private final MethodChannel.Result result;
  /**
   * Shared with the timeout and with any other end callback; completeDownloadOnce flips it so that
   * result is answered only once.
   */
  private final AtomicBoolean completed;
  /**
   * Holds the ScheduledFuture for the timeout; the handler sets it before the request starts, so
   * the end callbacks can cancel it.
   */
  private final ObjectRef timeoutFuture;
  /**
   * Stays null until a 2xx response opens the FileOutputStream; the end callbacks close it only if
   * it was opened.
   */
  private final ObjectRef outputStream;
  /**
   * Collects the body of a non-2xx response, which becomes the "body" string in onSucceeded.
   */
  private final ByteArrayOutputStream errorBuffer;
  private final LongRef contentLength;
  private final IntRef statusCode;
  private final ObjectRef responseHeaders;
  /**
   * Starts true in handleDownload and is set for good in onResponseStarted; it decides between the
   * file and errorBuffer.
   */
  private final BooleanRef writeToFile;

  public CronetDownloadCallback(IntRef statusCode, ObjectRef responseHeaders, CronetHandler owner, LongRef contentLength, BooleanRef writeToFile, ObjectRef outputStream, File file, ByteBuffer buffer, ByteArrayOutputStream errorBuffer, String requestId, String url, String savePath, MethodChannel.Result result, AtomicBoolean completed, ObjectRef timeoutFuture) {
    this.statusCode = statusCode;
    this.responseHeaders = responseHeaders;
    this.owner = owner;
    this.contentLength = contentLength;
    this.writeToFile = writeToFile;
    this.outputStream = outputStream;
    this.file = file;
    this.buffer = buffer;
    this.errorBuffer = errorBuffer;
    this.requestId = requestId;
    this.url = url;
    this.savePath = savePath;
    this.result = result;
    this.completed = completed;
    this.timeoutFuture = timeoutFuture;
  }

  @Override
  public void onRedirectReceived(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull String newLocationUrl) {
    request.followRedirect();
  }

  @Override
  public void onResponseStarted(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) throws FileNotFoundException {
    statusCode.element = info.getHttpStatusCode();
    // flattenHeaders lowercases the names, which is why the lookup below must use
    // "content-length".
    responseHeaders.element = owner.flattenHeaders(info);
    String contentLengthHeader = (String) ((Map) responseHeaders.element).get("content-length");
    // A missing or unparsable header gives -1, which turns progress events off; "1048576" gives
    // 1048576.
    contentLength.element = contentLengthHeader != null ? NumberParser.toLongOrNull(contentLengthHeader) != null ? NumberParser.toLongOrNull(contentLengthHeader) : -1L : -1L;
    // The range is 200 through 299. A 304 or 404 sets this to false, so its bytes go to
    // errorBuffer and no file is opened.
    writeToFile.element = statusCode.element >= 200 && statusCode.element < 300;
    if (writeToFile.element) {
      // FileOutputStream creates or truncates the destination, so an existing file at savePath is
      // replaced only once the status is 2xx.
      outputStream.element = new FileOutputStream(file);
    }
    // Starts the read loop with the 32 KiB direct buffer allocated by the handler.
    request.read(buffer);
  }

  @Override
  public void onReadCompleted(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull ByteBuffer byteBuffer) throws IOException {
    // Cronet has just written into the buffer; flip sets the limit to the bytes received so
    // remaining() is the chunk size.
    byteBuffer.flip();
    byte[] bytes = new byte[byteBuffer.remaining()];
    byteBuffer.get(bytes);
    if (writeToFile.element) {
      if (outputStream.element != null) {
        ((FileOutputStream) outputStream.element).write(bytes);
      }
      // Progress needs a known total. With -1 or 0 no events are sent; with total 1000 and 400
      // bytes received, the event carries count 400 and total 1000.
      if (contentLength.element > 0L) {
        long count = info.getReceivedByteCount();
        // Channel calls are posted to the main looper, since Flutter expects platform messages on
        // the platform thread.
        owner.mainHandler.post(() -> owner.channel.invokeMethod("cronetDownloadProgress", MapFactory.mapOf(
            new KeyValue("id", requestId),
            new KeyValue("count", count),
            new KeyValue("total", contentLength.element))));
      }
    } else {
      errorBuffer.write(bytes);
    }
    // The buffer must be cleared before it is reused; without that, the next read would have no
    // room and would not advance.
    byteBuffer.clear();
    request.read(byteBuffer);
  }

  @Override
  public void onSucceeded(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) {
    // Removing the id first means a later cronetCancel for it only answers true and cancels
    // nothing.
    owner.activeRequests.remove(requestId);
    try {
      // Flush and close happen before the result is posted, so the file is complete when the Dart
      // side sees success.
      if (outputStream.element != null) {
        ((FileOutputStream) outputStream.element).flush();
      }
      if (outputStream.element != null) {
        ((FileOutputStream) outputStream.element).close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    if (!writeToFile.element) {
      // Only a non-2xx download reaches here; its file was never opened, and any file left at the
      // path is removed.
      file.delete();
    }
    Map<String, Object> response = MapFactory.mapOf(
        new KeyValue("statusCode", info.getHttpStatusCode()),
        new KeyValue("headers", responseHeaders.element),
        new KeyValue("body", !writeToFile.element ? new String(errorBuffer.toByteArray(), StandardCharsets.UTF_8) : ""),
        new KeyValue("url", url),
        new KeyValue("id", requestId),
        new KeyValue("path", savePath)
    );
    CronetHandler.completeDownloadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> result.success(response));
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onFailed(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull CronetException error) {
    owner.activeRequests.remove(requestId);
    try {
      if (outputStream.element != null) {
        ((FileOutputStream) outputStream.element).close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // Deletes a partial download so a failed transfer leaves no truncated file at savePath.
    file.delete();
    CronetHandler.completeDownloadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> {
        String message = error.getMessage();
        result.error("CRONET_DOWNLOAD_FAILED", message == null ? "Cronet download failed" : message,
            MapFactory.mapOf(new KeyValue("url", url), new KeyValue("id", requestId)));
      });
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onCanceled(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) {
    owner.activeRequests.remove(requestId);
    try {
      if (outputStream.element != null) {
        ((FileOutputStream) outputStream.element).close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    file.delete();
    // info can be null when the request is cancelled before any response arrives; the headers then
    // fall back to an empty map.
    Map<String, String> canceledHeaders = info != null ? owner.flattenHeaders(info) : null;
    // Cancellation, from the timeout or from cronetCancel, is answered as a success with status
    // 499, not as an error.
    Map<String, Object> response = MapFactory.mapOf(
        new KeyValue("statusCode", 499),
        new KeyValue("headers", canceledHeaders != null ? canceledHeaders : EmptyMap.INSTANCE),
        new KeyValue("body", ""),
        new KeyValue("url", url),
        new KeyValue("id", requestId),
        new KeyValue("path", savePath)
    );
    CronetHandler.completeDownloadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> result.success(response));
      return Unit.INSTANCE;
    });
  }
}
