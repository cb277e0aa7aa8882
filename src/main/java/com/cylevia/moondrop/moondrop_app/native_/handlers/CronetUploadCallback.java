/*
 * Receives Cronet's callbacks for one multipart upload started by CronetHandler.handleUpload. It
 * follows redirects and collects the server's reply in memory in 32 KiB chunks. It then answers
 * the MethodChannel result once, through completeUploadOnce. Success carries the status,
 * lowercased headers, UTF-8 body, url and id. A failure becomes a CRONET_UPLOAD_FAILED error, and
 * a cancel or timeout becomes status 499 with an empty body.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import unnamed.EmptyMap;
import unnamed.KeyValue;
import unnamed.MapFactory;
import kotlin.jvm.internal.Ref.ObjectRef;
import unnamed.Unit;

final class CronetUploadCallback extends UrlRequest.Callback {
  private final CronetHandler owner;
  private final ByteBuffer buffer;
  private final String requestId;
  private final String url;
  private final MethodChannel.Result result;
  private final AtomicBoolean completed;
  private final ObjectRef timeoutFuture;
  /**
   * Holds the server's reply to the upload, not the uploaded data, which the handler sends from a
   * separate byte array.
   */
  private final ByteArrayOutputStream output;

  public CronetUploadCallback(ByteBuffer buffer, ByteArrayOutputStream output, CronetHandler owner, String requestId, String url, MethodChannel.Result result, AtomicBoolean completed, ObjectRef timeoutFuture) {
    this.buffer = buffer;
    this.output = output;
    this.owner = owner;
    this.requestId = requestId;
    this.url = url;
    this.result = result;
    this.completed = completed;
    this.timeoutFuture = timeoutFuture;
  }

  @Override
  public void onRedirectReceived(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull String newLocationUrl) {
    // Every redirect is followed; whether the body is sent again to the new location depends on
    // Cronet, not on this code.
    request.followRedirect();
  }

  @Override
  public void onResponseStarted(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) {
    request.read(buffer);
  }

  @Override
  public void onReadCompleted(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull ByteBuffer byteBuffer) throws IOException {
    // flip bounds the buffer to the bytes just received; clear below resets it before the next
    // read.
    byteBuffer.flip();
    byte[] bytes = new byte[byteBuffer.remaining()];
    byteBuffer.get(bytes);
    output.write(bytes);
    byteBuffer.clear();
    // Each read call asks for the next chunk until Cronet signals the end of the body through
    // onSucceeded.
    request.read(byteBuffer);
  }

  @Override
  public void onSucceeded(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) {
    // Dropping the id first makes any later cronetCancel for this upload a no-op.
    owner.activeRequests.remove(requestId);
    Map<String, Object> response = MapFactory.mapOf(
        new KeyValue("statusCode", info.getHttpStatusCode()),
        new KeyValue("headers", owner.flattenHeaders(info)),
        new KeyValue("body", new String(output.toByteArray(), StandardCharsets.UTF_8)),
        new KeyValue("url", url),
        new KeyValue("id", requestId)
    );
    // completeUploadOnce stops the timeout and lets only the first outcome post its reply to the
    // main looper.
    CronetHandler.completeUploadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> result.success(response));
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onFailed(@NonNull UrlRequest request, @NonNull UrlResponseInfo info, @NonNull CronetException error) {
    owner.activeRequests.remove(requestId);
    CronetHandler.completeUploadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> {
        String message = error.getMessage();
        // A null message is replaced by a fixed text; url and id go in the error details.
        result.error("CRONET_UPLOAD_FAILED", message == null ? "Cronet upload failed" : message,
            MapFactory.mapOf(new KeyValue("url", url), new KeyValue("id", requestId)));
      });
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onCanceled(@NonNull UrlRequest request, @NonNull UrlResponseInfo info) {
    owner.activeRequests.remove(requestId);
    // info is null if the cancel came before a response, so the headers fall back to an empty map.
    Map<String, String> canceledHeaders = info != null ? owner.flattenHeaders(info) : null;
    Map<String, Object> response = MapFactory.mapOf(
        new KeyValue("statusCode", 499),
        new KeyValue("headers", canceledHeaders != null ? canceledHeaders : EmptyMap.INSTANCE),
        new KeyValue("body", ""),
        new KeyValue("url", url),
        new KeyValue("id", requestId)
    );
    // A timed-out or cancelled upload is answered as success with status 499, not as an error.
    CronetHandler.completeUploadOnce(completed, timeoutFuture, () -> {
      owner.mainHandler.post(() -> result.success(response));
      return Unit.INSTANCE;
    });
  }
}
