/*
 * setUp creates one BasicMessageChannel for each of six Geocoder method names, all sharing one
 * codec. Each channel receives a handler built with its own small code when api is given.
 * Otherwise it receives a null handler, which clears any handler set earlier. For the two names
 * that depend on API level 33, the handler is chosen once, from the SDK level at setup time.
 */
package unnamed;

import android.os.Build;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Registers the Geocoder message handlers on a {@link BinaryMessenger}, or clears them when no api
 * is given.
 */
public abstract class GeocoderHostApi {
  public static void setUp(BinaryMessenger binaryMessenger, GeocoderApiImpl api) {
    // The codec comes from the api's registrar when available. Without an api, a new
    // StandardCodecBase(0) is used, which is enough for clearing handlers.
    MessageCodec codec;
    if (api != null) {
      codec = api.registrar.getCodec();
    } else {
      codec = new StandardCodecBase(0);
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.pigeon_defaultConstructor",
              codec);
      if (api != null) {
        channel.setMessageHandler(new ChannelCallback(api, 29));
      } else {
        channel.setMessageHandler(null);
      }
    }
    // The SDK level is read once and used for both of the split channels. For example, on SDK 30
    // getFromLocation gets GeocoderHandler(20), which is built without the api. On SDK 33 or later
    // it gets GeocoderHandler(api, 19).
    int sdkInt = Build.VERSION.SDK_INT;
    // the getFromLocation handlers differ from API level 33 on
    if (sdkInt >= 33) {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(api, 19));
      } else {
        channel.setMessageHandler(null);
      }
    } else {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(20));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // The PreAndroidApi33 channels are registered at every SDK level, not only below 33.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationPreAndroidApi33",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(api, 21));
      } else {
        channel.setMessageHandler(null);
      }
    }
    // This follows the same split as getFromLocation: code 22 with the api from level 33,
    // otherwise code 23 without it.
    if (sdkInt >= 33) {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(api, 22));
      } else {
        channel.setMessageHandler(null);
      }
    } else {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(23));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationNamePreAndroidApi33",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(api, 24));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.geocoding_android.Geocoder.isPresent",
              codec);
      if (api != null) {
        channel.setMessageHandler(new GeocoderHandler(api, 25));
        // The early return only skips the null clear that follows. isPresent is the last channel
        // either way.
        return;
      }
      channel.setMessageHandler(null);
    }
  }
}
