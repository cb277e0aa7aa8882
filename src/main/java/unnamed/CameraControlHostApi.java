/*
 * Announces a new CameraControl instance to Dart. Unless calls to Dart are ignored or the instance
 * is already registered, it adds the instance to the registry and sends the new id over the
 * pigeon_newInstance channel. The outcome is reported through creationRef.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public abstract class CameraControlHostApi 
{

    public final Plugin2 binding;

    public CameraControlHostApi(Plugin2 binding) 
	{
        this.binding = binding;
    }

    public final void sendNewInstanceCall(ControlInstance instance, 
										  CreationRef creationRef) 
	{
        final Object callbackJavaObject = creationRef.callback;

        // This cast requires the runtime object to be a CameraControlApiImpl.
        Plugin2 registrar = ((CameraControlApiImpl) this).binding;
        InstanceRegistry scheduler = registrar.instanceManager;
        // The ignore check comes first, so the callback receives an "ignore-calls-error" failure
        // rather than nothing.
        if (registrar.ignoreCallsToDart) {
            final DartCallError error =
                    new DartCallError(
                            "ignore-calls-error",
                            "Calls to Dart are being ignored.",
                            "");
            ResultDispatcher.deliver(
                    "CameraControl", callbackJavaObject, ResultFactory.of(new ErrorHolder(error)));
            return;
        }

        // An instance that is already registered returns without invoking the callback at all.
        if (scheduler.contains(instance)) {
            return;
        }

        final long instanceIdentifier = scheduler.addInstance(instance);

        BinaryMessenger messenger = registrar.messenger;
        MessageCodec codec = registrar.getCodec();

        BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                        messenger,
                        "dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance",
                        codec);

        // The message is a one-element list that holds the identifier as a Long.
        channel.send(
                ListUtil.listOf(Long.valueOf(instanceIdentifier)),
                new ChannelCallback(creationRef, 5));
    }
}
