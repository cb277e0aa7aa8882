/*
 * Base for the host side of the Camera2CameraInfo API. Subclasses convert a camera to its info and
 * read characteristics, while createInstance tells Dart about a new info object. A detached host
 * reports an ignore-calls error through the reply instead of sending anything. An instance the
 * manager already holds is skipped. Otherwise a new identifier is sent on the pigeon_newInstance
 * channel.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public abstract class Camera2CameraInfoApi {
    public final Plugin2 channelHost;

    public Camera2CameraInfoApi(Plugin2 plugin2) {
        this.channelHost = plugin2;
    }

    public abstract CameraInfo toInfo(CameraBase cameraBase);

    public abstract Object getCharacteristic(CameraInfo cameraInfo, CameraCharacteristics.Key key);

    public final void createInstance(final CameraInfo cameraInfo, CreateRequest reply) {
        HandlerScheduler handlerScheduler = this.channelHost.instanceManager;
        if (this.channelHost.detached) {
            FlutterError flutterError = new FlutterError("ignore-calls-error", "Calls to Dart are being ignored.", "");
            ErrorReporter.report("Camera2CameraInfo", reply.reply, ResultWrapper.wrap(new ErrorHolder(flutterError)));
        } else {
            // An instance already registered returns without using the reply at all, so Dart hears
            // about each object only once.
            if (handlerScheduler.contains(cameraInfo)) {
                return;
            }
            long identifier = handlerScheduler.getIdentifier(cameraInfo);
            BinaryMessenger messenger = this.channelHost.messenger;
            MessageCodec codec = this.channelHost.getCodec();
            new BasicMessageChannel(messenger, "dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance", codec).send(MessageWrapper.wrap(Long.valueOf(identifier)), new ReplyHandler(reply, 2));
        }
    }
}
