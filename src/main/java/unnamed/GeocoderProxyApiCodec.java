/*
 * Extends the standard message codec so Android objects can cross a Flutter channel as identifiers
 * held by an instance manager. The handled types are Address, GeographicBounds, Build,
 * GeocodeListener, Geocoder and Locale. When such an object is written, it is registered if new
 * and Dart is asked on a pigeon_newInstance channel to build a matching proxy. Then tag 128 and
 * the identifier are written. On reading, tag 128 is resolved back to the live object through the
 * manager's weak references. The registrar supplies the manager, the messenger, the codec and the
 * flag that suppresses calls to Dart.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class GeocoderProxyApiCodec extends StandardCodecBase {
   /**
    * Shared by reads and writes: both go through its instance manager, and writes also use its
    * messenger, codec and ignoreCallsToDart flag.
    */
   public final FlutterPluginHolder registrar;

   public GeocoderProxyApiCodec(FlutterPluginHolder registrar) {
      super(0);
      this.registrar = registrar;
   }

   /**
    * Reports a failed proxy creation as a warning under the PigeonProxyApiBaseCodec tag, naming
    * the type, the instance and the error. Nothing is thrown, so the caller carries on to the
    * tracked check.
    */
   public static final void logCreationFailure(final String name, final Object instance, final Throwable exception) {
      StringBuilder message = new StringBuilder("Failed to create new Dart proxy instance of ");
      message.append(name);
      message.append(": ");
      message.append(instance);
      message.append(". ");
      message.append(exception);
      Log.w("PigeonProxyApiBaseCodec", message.toString());
   }

   @Override
   public final Object readValueOfType(byte type, ByteBuffer buffer) {
      // (byte)-128 is the signed form of the 128 tag that writeValue emits, so only instance
      // references take this branch. Every other tag falls to the base codec.
      if (type == (byte)-128) {
         Object value = this.readValue(buffer);
         // The payload after the tag is the identifier, decoded as a Long. Any other decoded type
         // makes this cast throw.
         Long identifier = (Long)value;
         long identifierValue = identifier;
         HandlerScheduler instanceManager = (HandlerScheduler) this.registrar.instanceManager;
         // The manager's finalized-instance cleanup runs before the lookup, as it also does before
         // the identifier lookup on the write side.
         instanceManager.releaseFinalizedInstances();
         Reference reference = (WeakInstanceRef) ((HashMap) instanceManager.instancesById).get(identifier);
         // An unknown identifier and a weak reference whose object has been collected both end as
         // null.
         if (reference == null || (value = reference.get()) == null) {
            value = null;
         }

         // A missing instance is only logged, and the caller receives null rather than an
         // exception.
         if (value == null) {
            StringBuilder message = new StringBuilder("Failed to find instance with identifier: ");
            message.append(identifierValue);
            Log.e("PigeonProxyApiBaseCodec", message.toString());
         }

         return value;
      } else {
         return super.readValueOfType(type, buffer);
      }
   }

   @Override
   public final void writeValue(ByteArrayOutputStream stream, Object value) {
      // Null and the types the standard codec already encodes go straight to the base writer. Any
      // other value must be an instance the manager tracks or can register below.
      if (!(value instanceof Boolean)
         && !(value instanceof byte[])
         && !(value instanceof Double)
         && !(value instanceof double[])
         && !(value instanceof float[])
         && !(value instanceof Integer)
         && !(value instanceof int[])
         && !(value instanceof List)
         && !(value instanceof Long)
         && !(value instanceof long[])
         && !(value instanceof Map)
         && !(value instanceof String)
         && value != null) {
         FlutterPluginHolder registrar = this.registrar;
         // Each matched type follows the same steps. If calls to Dart are ignored, it only logs a
         // warning. Otherwise it registers the object if absent and sends the new identifier so
         // Dart builds a proxy. An object the manager already tracks sends nothing.
         if (value instanceof Address) {
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            Address address = (Address) value;
            // Each branch wraps its value in a CreationRef with its own number, and the channel
            // reply handler receives it once Dart answers.
            CreationRef callback = new CreationRef(value, 0);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("Address", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!instanceManager.containsInstance(address)) {
               // addInstance supplies the identifier carried in the message, so registration must
               // come before the send.
               long identifier = instanceManager.addInstance(address);
               BinaryMessenger messenger = (BinaryMessenger) registrar.binaryMessenger;
               MessageCodec codec = registrar.getCodec();
               new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.Address.pigeon_newInstance",
                     codec).send(ListFactory.listOf(Long.valueOf(identifier)), new MessageReplyHandler(callback, 26));
            }
         } else if (value instanceof GeographicBounds) {
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            GeographicBounds bounds = (GeographicBounds) value;
            CreationRef callback = new CreationRef(value, 1);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("GeographicBounds", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!instanceManager.containsInstance(bounds)) {
               // GeographicBounds also passes its corners, so Dart receives five entries in this
               // order: the identifier, the lower-left latitude and longitude, then the
               // upper-right latitude and longitude.
               Object[] arguments = new Object[5];
               long identifier = instanceManager.addInstance(bounds);
               double lowerLeftLatitude = bounds.lowerLeftLatitude;
               double lowerLeftLongitude = bounds.lowerLeftLongitude;
               double upperRightLatitude = bounds.upperRightLatitude;
               double upperRightLongitude = bounds.upperRightLongitude;
               BinaryMessenger messenger = (BinaryMessenger) registrar.binaryMessenger;
               MessageCodec codec = registrar.getCodec();
               BasicMessageChannel channel = new BasicMessageChannel<>(messenger,
                     "dev.flutter.pigeon.geocoding_android.GeographicBounds.pigeon_newInstance", codec);
               arguments[0] = identifier;
               arguments[1] = lowerLeftLatitude;
               arguments[2] = lowerLeftLongitude;
               arguments[3] = upperRightLatitude;
               arguments[4] = upperRightLongitude;
               channel.send(ListFactory.listOfArray(arguments), new ChannelReplyHandler(callback, 0));
            }
         } else if (value instanceof Build) {
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            Build build = (Build) value;
            CreationRef callback = new CreationRef(value, 2);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("Build", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!instanceManager.containsInstance(build)) {
               long identifier = instanceManager.addInstance(build);
               BinaryMessenger messenger = (BinaryMessenger) registrar.binaryMessenger;
               MessageCodec codec = registrar.getCodec();
               new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.Build.pigeon_newInstance",
                     codec).send(ListFactory.listOf(Long.valueOf(identifier)), new MessageReplyHandler(callback, 29));
            }
         } else if (Build.VERSION.SDK_INT >= 33 && Api33Support.isGeocodeListener(value)) {
            Geocoder.GeocodeListener listener = Api33Support.asGeocodeListener(value);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("GeocodeListener", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!((HandlerScheduler) registrar.instanceManager).containsInstance(listener)) {
               // No proxy is ever requested for an untracked listener. The error is logged, and
               // the value then reaches the unsupported-value path below because it is still not
               // tracked.
               PigeonError error = new PigeonError(
                  "new-instance-error",
                  "Attempting to create a new Dart instance of GeocodeListener, but the class has a nonnull callback method.",
                  ""
               );
               logCreationFailure("GeocodeListener", value, FailureValues.exceptionOf(new FailureValue(error)));
            }
         } else if (value instanceof Geocoder) {
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            Geocoder geocoder = (Geocoder) value;
            CreationRef callback = new CreationRef(value, 3);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("Geocoder", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!instanceManager.containsInstance(geocoder)) {
               long identifier = instanceManager.addInstance(geocoder);
               BinaryMessenger messenger = (BinaryMessenger) registrar.binaryMessenger;
               MessageCodec codec = registrar.getCodec();
               new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.pigeon_newInstance",
                     codec).send(ListFactory.listOf(Long.valueOf(identifier)), new DartReplyHandler(callback, 28));
            }
         } else if (value instanceof Locale) {
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            Locale locale = (Locale) value;
            CreationRef callback = new CreationRef(value, 4);
            if (registrar.ignoreCallsToDart) {
               PigeonError error = new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
               logCreationFailure("Locale", value, FailureValues.exceptionOf(new FailureValue(error)));
            } else if (!instanceManager.containsInstance(locale)) {
               long identifier = instanceManager.addInstance(locale);
               BinaryMessenger messenger = (BinaryMessenger) registrar.binaryMessenger;
               MessageCodec codec = registrar.getCodec();
               new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.Locale.pigeon_newInstance",
                     codec).send(ListFactory.listOf(Long.valueOf(identifier)), new ChannelReplyHandler(callback, 7));
            }
         }

         // A value that is tracked, whether it was registered just now or earlier, is written as
         // tag 128 followed by its identifier. A value that is still untracked reaches the
         // unsupported-value failure. That includes any type not matched above, or one skipped
         // while calls to Dart are ignored.
         if (((HandlerScheduler) registrar.instanceManager).containsInstance(value)) {
            // 128 marks a reference to an instance tracked by the instance manager
            stream.write(128);
            HandlerScheduler instanceManager = (HandlerScheduler) registrar.instanceManager;
            instanceManager.releaseFinalizedInstances();
            // The lookup key is a WeakInstanceRef wrapping the value, matched against the
            // manager's weak identifier map.
            Long identifier = (Long) ((WeakHashMap) instanceManager.weakIdentifiers).get(new WeakInstanceRef(value, null));
            // The value is stored under its identifier in the strong-instance map, so a strong
            // reference is held alongside the weak one. A null identifier skips this step.
            if (identifier != null) {
               ((HashMap) instanceManager.strongInstances).put(identifier, value);
            }

            // The recursive call writes the Long through the base codec. A null identifier is
            // written as a plain null.
            this.writeValue(stream, identifier);
         } else {
            // The message is assembled from the pieces, e.g. Unsupported value: 'x' of type
            // 'java.lang.Object'.
            Failures.fail("Unsupported value: '", value, "' of type '", value.getClass().getName(), "'");
         }
      } else {
         super.writeValue(stream, value);
      }
   }
}
