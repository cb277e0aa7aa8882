package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public abstract class MeteringPointFactoryHandler {
  public final Plugin2 flutterApi;

  public MeteringPointFactoryHandler(Plugin2 flutterApi) {
    this.flutterApi = flutterApi;
  }

  /**
   * Registers the instance with the instance manager and asks Dart to create a matching
   * instance, unless calls to Dart are ignored or the instance is already known.
   *
   * @param instance the Java object to represent in Dart.
   * @param callback receives the result of the call.
   */
  public final void sendNewInstance(
      OrientedPointFactory instance, ResultCallback callback) {
    boolean skip;
    Object callbackTarget = callback.target;
    // This assumes the handler is a MeteringPointFactoryHandlerImpl; any other subclass throws
    // ClassCastException here.
    final Plugin2 api = ((MeteringPointFactoryHandlerImpl) this).flutterApi;
    final InstanceManager instanceManager = api.instanceManager;
    skip = api.ignoreCallsToDart;
    if (skip) {
      ChannelError error = new ChannelError(
          "ignore-calls-error", "Calls to Dart are being ignored.", "");

      // The failure goes to the callback and the method returns before the instance is registered.
      CallbackInvoker.deliver(
          "DisplayOrientedMeteringPointFactory", callbackTarget, Outcome.of(new FailureHolder(error)));
      return;
    }
    // An instance that is already known returns success without sending a message.
    skip = instanceManager.containsInstance(instance);
    if (skip) {
      CallbackInvoker.deliver(
          "DisplayOrientedMeteringPointFactory", callbackTarget, Outcome.of(null));
      return;
    }
    // This identifier is the only payload, and it pairs the Java instance with the Dart instance.
    long identifier = instanceManager.addInstance(instance);
    BinaryMessenger binaryMessenger  = api.binaryMessenger;
    final MessageCodec codec  = api.getCodec();
    BasicMessageChannel localBasicMessageChannel = new BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.DisplayOrientedMeteringPointFactory.pigeon_newInstance",
        codec);
    localBasicMessageChannel.send(
        MessageWrapper.wrap(Long.valueOf(identifier)), new ReplyHandler(callback, 20));
  }
}
