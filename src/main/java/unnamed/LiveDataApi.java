/*
 * Registers, or clears when api is null, the Dart-to-Android handlers for three LiveData calls:
 * observe, removeObservers and getValue. Each call has its own pigeon channel, and all three share
 * one codec.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public abstract class LiveDataApi {
   public static void setUp(BinaryMessenger binaryMessenger, LiveDataApiSetup api) {
      MessageCodec codec;
      // Without an api the codec falls back to a fresh StandardCodecBase. The channels are still
      // built so their handlers can be removed.
      if (api != null) {
         codec = api.registrar.getCodec();
      } else {
         codec = (MessageCodec<Object>)(new StandardCodecBase(1));
      }

      BasicMessageChannel observeChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.observe", codec);
      BasicMessageChannel.MessageHandler handler;
      if (api != null) {
         handler = new LiveDataMessageHandler(api, 0);
      } else {
         handler = null;
      }

      // Setting a null handler unregisters whatever was set on that channel, so setUp(messenger,
      // null) tears down all three calls.
      observeChannel.setMessageHandler(handler);
      BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.removeObservers", codec);
      if (api != null) {
         handler = new LiveDataMessageHandler(api, 1);
      } else {
         handler = null;
      }

      channel.setMessageHandler(handler);
      channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.getValue", codec);
      if (api != null) {
         handler = new LiveDataValueHandler(api, 0);
      } else {
         handler = null;
      }

      channel.setMessageHandler(handler);
   }
}
