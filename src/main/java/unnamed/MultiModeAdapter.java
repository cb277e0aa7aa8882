/*
 * One adapter object implementing many single-method callback interfaces: the final kind field
 * selects the behaviour where a method has several, and target carries the object that behaviour
 * acts on. Each method casts target to the type it needs, so whoever builds an instance must pair
 * kind and target with the interface it will be called through, or a ClassCastException follows.
 * Methods with one behaviour ignore kind. resolve with kind 7 builds a second instance with kind 6
 * to capture a completer.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncV2Handler;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PluginStarter;

import io.flutter.plugin.common.BasicMessageChannel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class MultiModeAdapter implements ResultResolver, PluginStarter.OnErrorRunnable, BasicMessageChannel.Reply, RendererFactory, PayloadConsumer, ImageAvailableListener, ContinuationStep, ObjectConstructor, ListenerEvent, LauncherFactory, InstanceSupplier, ValueMapper {
   // Value handed to the behaviour that kind selects.
   public final Object target;
   // Selects which behaviour each interface method runs.
   public final int kind;

   /**
    * Only loadData is kept and the other arguments are ignored; kind 17 makes invoke copy its
    * dataType into a metrics collector.
    */
   public MultiModeAdapter(StateChange change, LoadDetails details, Context2 loadData, IOException error, boolean canceled) {
      this.kind = 17;

      this.target = loadData;
   }

   /**
    * change is ignored, so this form acts like the two-argument constructor.
    */
   public MultiModeAdapter(StateChange change, Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public MultiModeAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public MediaRenderer[] createRenderers(Handler handler, PlayerComponentListener videoListener, PlayerComponentListener audioListener, PlayerComponentListener textListener, PlayerComponentListener metadataListener) {
      RendererSetup setup = (RendererSetup) this.target;

      // Builds the default renderers, then appends ExtraRenderer last; with four defaults the
      // extra renderer sits at index 4.
      MediaRenderer[] renderers = new BaseRendererFactory(setup.context, 10).createRenderers(handler, videoListener, audioListener, textListener, metadataListener);
      MediaRenderer[] extended = Arrays.copyOf(renderers, renderers.length + 1);
      extended[renderers.length] = new ExtraRenderer(setup);

      return extended;
   }

   @Override
   public Object apply(Object value) {
      TimestampLookup lookup = (TimestampLookup) this.target;

      return lookup.lookup((Long) value);
   }

   @Override
   public long positionForTime(long timeUs) {
      SampleTiming timing = (SampleTiming) this.target;

      // Converts microseconds to a sample index: 1,500,000 µs at sampleRate 48000 gives 1,500,000
      // × 48000 / 1,000,000 = 72,000, which Numbers.clamp keeps between 0 and sampleCount - 1;
      // multiplying before dividing keeps sub-second precision.
      return Numbers.clamp(timeUs * timing.sampleRate / 1000000L, 0L, timing.sampleCount - 1L);
   }

   @Override
   public void consume(Payload payload) {
      ((PayloadForwarder) (PayloadTarget) this.target).accept(payload);
   }

   @Override
   public Object construct() {
      switch (this.kind) {
         case 13:
            return ConstructorConstructor.e((Constructor) this.target);
         default:
            return ConstructorConstructor.a((Class) this.target);
      }
   }

   /**
    * Posts a gzip-compressed JSON log batch and turns the outcome into an HttpResult of status,
    * optional redirect URL and wait time. Connection and encoding failures become 500 and 400
    * results, but errors after the body is sent, such as reading the status, propagate as
    * IOException.
    */
   public HttpResult send(HttpRequestSpec request) throws IOException {
      TransportBackend backend = (TransportBackend) this.target;
      URL url = (URL) request.url;

      String tag = "TRuntime.".concat("CctTransportBackend");
      // isLoggable guards the call so the message is formatted only when the tag is enabled.
      if (Log.isLoggable(tag, 4)) {
         Log.i(tag, String.format("Making request to: %s", url));
      }

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Allows 30 s to connect and 130 s to read the response.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(130000);
      connection.setDoOutput(true);
      // Redirects are not followed, so a 3xx code comes back with its Location and the caller
      // decides how to retry.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "datatransport/3.2.0 android/");
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      String apiKey = (String) request.apiKey;
      // The key header is sent only when the request carries a key.
      if (apiKey != null) {
         connection.setRequestProperty("X-Goog-Api-Key", apiKey);
      }

      // Resources close in reverse order, so the GZIPOutputStream writes its trailer before the
      // connection stream closes.
      try (OutputStream outputStream = connection.getOutputStream();
           OutputStream stream = new GZIPOutputStream(outputStream)) {
         ActivityHolder holder = backend.encoderHolder;
         LogBatch batch = (LogBatch) request.body;
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
         EncoderConfig config = (EncoderConfig) holder.config;
         JsonWriter2 jsonWriter = new JsonWriter2(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
         jsonWriter.writeValue(batch);
         jsonWriter.finishDocument();
         // Pushes the buffered JSON into the gzip stream; the writer itself is never closed, so
         // without this flush the body would be cut short.
         jsonWriter.writer.flush();
      } catch (ConnectException | UnknownHostException e) {
         TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
         return new HttpResult(500, null, 0L);
      } catch (EncodingFailure | IOException e) {
         TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
         return new HttpResult(400, null, 0L);
      }

      int responseCode = connection.getResponseCode();
      Integer status = responseCode;
      String statusTag = "TRuntime.".concat("CctTransportBackend");
      if (Log.isLoggable(statusTag, 4)) {
         Log.i(statusTag, String.format("Status Code: %d", status));
      }
      TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
      TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));

      // 301, 302 and 307 fall through to the redirect result; any other non-200 code returns the
      // code with zero wait.
      if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
         if (responseCode != 200) {
            return new HttpResult(responseCode, null, 0L);
         }

         try (InputStream inputStream = connection.getInputStream();
              InputStream body = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(body))).waitMillis;
            return new HttpResult(responseCode, null, waitMillis);
         }
      }

      String location = connection.getHeaderField("Location");
      return new HttpResult(responseCode, new URL(location), 0L);
   }

   @Override
   public void onImageAvailable(ImageSource source) {
      CaptureHandler handler = (CaptureHandler) this.target;

      try {
         CapturedImage image = source.acquireLatestImage();
         StringBuilder builder = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
         CaptureRequestInfo request = (CaptureRequestInfo) handler.currentRequest;
         Logger3.debug("CaptureNode", builder.append(request == null ? null : Integer.valueOf(request.requestId)).append(", image.isNull = ").append(image == null).toString());
         if (image != null) {
            handler.processImage(image);
            return;
         }

         CaptureRequestInfo current = (CaptureRequestInfo) handler.currentRequest;
         if (current != null) {
            int requestId = current.requestId;
            CaptureFailure failure = new CaptureFailure("Failed to acquire latest image", 2, null);
            handler.sendCaptureError(new CaptureError(requestId, failure));
         }
      } catch (IllegalStateException e) {
         CaptureRequestInfo current = (CaptureRequestInfo) handler.currentRequest;
         if (current != null) {
            int requestId = current.requestId;
            CaptureFailure failure = new CaptureFailure("Failed to acquire latest image", 2, e);
            handler.sendCaptureError(new CaptureError(requestId, failure));
         }
      }
   }

   @Override
   public Object get() {
      // Both branches return target unchanged; kind only sets which type it must be, and a wrong
      // type throws ClassCastException.
      switch (this.kind) {
         case 21:
            return (ProvidedValue) this.target;
         default:
            return (MultiModeAdapter) this.target;
      }
   }

   @Override
   public void invoke(Object event) {
      switch (this.kind) {
         case 15: {
            PlaybackError error = (PlaybackError) this.target;
            ((MetricsCollector) (MetricsListener) event).pendingError = error;

            return;
         }
         case 16: {
            DecodeCounts counts = (DecodeCounts) this.target;
            MetricsCollector collector = (MetricsCollector) (MetricsListener) event;
            // Totals accumulate, so two calls with dropped 3 add 6 to totalDropped.
            collector.totalDropped += counts.dropped;
            collector.totalSkipped += counts.skipped;

            return;
         }
         case 17: {
            Context2 loadData = (Context2) this.target;
            MetricsCollector collector = (MetricsCollector) (MetricsListener) event;
            // getClass acts only as a null check, so a null collector throws NullPointerException
            // before the write.
            collector.getClass();
            collector.lastDataType = loadData.dataType;

            return;
         }
         case 23: {
            MetadataSet metadata = (MetadataSet) this.target;
            ((PlayerListener) event).onMetadata(metadata);

            return;
         }
         case 24: {
            PlayerAttributes attributes = (PlayerAttributes) this.target;
            ((PlayerListener) event).onAttributes(attributes);

            return;
         }
         case 25: {
            DeviceDetails details = (DeviceDetails) this.target;
            ((PlayerListener) event).onDeviceDetails(details);

            return;
         }
         case 26: {
            PlayerComponentListener listener = (PlayerComponentListener) this.target;
            ((PlayerListener) event).onMetadata(listener.player.metadata);

            return;
         }
         default: {
            // Every kind not listed above treats target as SpeedParameters.
            SpeedParameters parameters = (SpeedParameters) this.target;
            ((PlayerListener) event).onParameters(parameters);

            return;
         }
      }
   }

   @Override
   public void reply(Object reply) {
      int kind = this.kind;
      // Read before the switch, so target must be a ReferenceRequest for every kind.
      long identifier = ((ReferenceRequest) this.target).identifier;
      switch (kind) {
         case 2:
            if (reply instanceof List) {
               List list = (List) reply;
               // A list of more than one element is an error reply of code, message and details; a
               // shorter list counts as success and logs nothing.
               if (list.size() > 1) {
                  Object first = list.get(0);
                  // getClass acts as a null check on the code, and below on the message.
                  first.getClass();
                  String code = (String) first;
                  Object second = list.get(1);
                  second.getClass();
                  String message = (String) second;
                  String details = (String) list.get(2);
                  GeocodingChannelError error = new GeocodingChannelError(code, message, details);
                  new FailureResult(error);
                  Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
               }
            } else {
               // A reply that is not a List means the channel could not be reached at all.
               GeocodingChannelError error = new GeocodingChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.geocoding_android.PigeonInternalInstanceManager.removeStrongReference'.", "");
               new FailureResult(error);
               Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
            }
            return;
         default:
            if (reply instanceof List) {
               List list = (List) reply;
               if (list.size() > 1) {
                  Object first = list.get(0);
                  first.getClass();
                  String code = (String) first;
                  Object second = list.get(1);
                  second.getClass();
                  String message = (String) second;
                  String details = (String) list.get(2);
                  CameraChannelError error = new CameraChannelError(code, message, details);
                  new FailureResult(error);
                  Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
               }
            } else {
               CameraChannelError error = new CameraChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.", "");
               new FailureResult(error);
               Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
            }
            return;
      }
   }

   @Override
   public void run(Reason reason) {
      // Hands the failure reason and the target handler to the static failure logger.
      AncV2Handler.logNotificationFailure((AncV2Handler) this.target, reason);
   }

   @Override
   public TaskHandle then(Object input) {
      TaskValue value = (TaskValue) this.target;
      StepInput step = (StepInput) input;

      return TaskUtils.forResult(value);
   }

   @Override
   public Object resolve(ResultCompleter completer) {
      switch (this.kind) {
         case 0: {
            ((AbstractCoroutineState) this.target).onCompletion(new DispatchingFunction(completer, 1));

            return "Job.asListenableFuture";
         }
         case 6: {
            CameraRegistry registry = (CameraRegistry) this.target;
            // Stored under the registry lock, because kind 7 builds this instance inside that lock
            // and the deinit future completes through this completer.
            synchronized (registry.lock) {
               registry.deinitCompleter = completer;
            }

            return "CameraRepository-deinit";
         }
         case 7: {
            CameraRuntime runtime = (CameraRuntime) this.target;

            // Shutdown runs in order: stop the coordinator, clear the context cache if it was
            // initialized, release every camera, and notify completer only after the deinit future
            // finishes.
            runtime.coordinator.shutdown();
            if (runtime.cacheHolder.isInitialized()) {
               ContextCache cache = (ContextCache) runtime.cacheHolder.getValue();
               synchronized (cache.lock) {
                  cache.helper.disable();
                  cache.cache.clear();
                  cache.state = -1;
               }
            }

            CameraRegistry registry = runtime.repository;
            PendingFuture deinit;
            synchronized (registry.lock) {
               boolean empty = registry.cameras.isEmpty();
               deinit = registry.deinitFuture;
               // With no cameras, a pending deinit future is reused; without one, the completed
               // NULL_VALUE future is used.
               if (empty) {
                  if (deinit == null) {
                     deinit = CompletedFuture.NULL_VALUE;
                  }
               } else {
                  // Created once and kept on the registry, so repeated shutdowns during release
                  // share the same future.
                  if (deinit == null) {
                     deinit = FutureAdapter.getFuture(new MultiModeAdapter(registry, 6));
                     registry.deinitFuture = deinit;
                  }

                  // Cameras move to releasingCameras before release starts, and the map is cleared
                  // only after the loop, so the iteration never sees it change.
                  registry.releasingCameras.addAll(registry.cameras.values());
                  for (CameraUnit camera : (Collection<CameraUnit>) registry.cameras.values()) {
                     camera.release().addListener(new IndexedTask(25, registry, camera), CameraExecutors.directExecutor());
                  }
                  registry.cameras.clear();
               }
            }

            // Runs on the runtime executor once deinit completes, carrying completer.
            deinit.addListener(new IndexedTask(27, runtime, completer), runtime.executor);

            return "CameraX shutdownInternal";
         }
         default:
            ((AtomicReference) this.target).set(completer);

            return "mReleasedFuture";
      }
   }
}
