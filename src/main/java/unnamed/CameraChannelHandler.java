/*
 * Flutter BasicMessageChannel handler with two behaviours, chosen by kind. Kind 0 takes a list of
 * an identifier and a camera control. It unwraps the control to its Camera2 form and dispatches
 * the identifier with that request through the owner's scheduler. It then replies at once with a
 * success or error wrapper. Any other kind takes a list of an action target and parameters and
 * starts background work. The reply is left to a listener that runs on the context's main
 * executor.
 */
package unnamed;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;
import java.util.concurrent.Executor;

public final class CameraChannelHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;
    public final CameraOwner owner;

    public CameraChannelHandler(CameraOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0: {
                // The getClass calls are null checks that throw NullPointerException before any
                // cast when the reply, message or an argument is null.
                reply.getClass();
                message.getClass();
                List args = (List) message;
                Object identifierArg = args.get(0);
                identifierArg.getClass();
                // Unboxing requires a Long; a number sent as Integer would throw
                // ClassCastException outside the try block, so no reply is sent.
                long identifier = (Long) identifierArg;
                Object controlArg = args.get(1);
                controlArg.getClass();
                CameraControlHandle control = (CameraControlHandle) controlArg;
                List wrapped;
                try {
                    InstanceRegistry scheduler = this.owner.camera.scheduler;
                    CameraControlHandle implementation = control.unwrap();
                    implementation.getClass();
                    Conditions.check("CameraControl doesn't contain Camera2 implementation.", implementation instanceof Camera2ControlHandle);
                    scheduler.dispatch(identifier, ((Camera2ControlHandle) implementation).cameraRequest);
                    wrapped = MessageWrapper.success(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof CameraException) {
                        // Known errors are replied as code, message and details
                        CameraException cameraException = (CameraException) throwable;
                        wrapped = MessageWrapper.error(new Object[]{cameraException.code, cameraException.message, cameraException.details});
                    } else {
                        // Other throwables are described by simple class name, toString, and a
                        // string joining the cause with the full stack trace.
                        wrapped = MessageWrapper.error(new String[]{throwable.getClass().getSimpleName(), throwable.toString(),
                                TextUtil.concat("Cause: ", throwable.getCause(), ", Stacktrace: ", Log.getStackTraceString(throwable))});
                    }
                }
                reply.reply(wrapped);
                return;
            }
            default: {
                reply.getClass();
                message.getClass();
                List args = (List) message;
                Object targetArg = args.get(0);
                targetArg.getClass();
                CameraActionTarget target = (CameraActionTarget) targetArg;
                Object paramsArg = args.get(1);
                paramsArg.getClass();
                CameraParams params = (CameraParams) paramsArg;
                // The numbers passed to ReplyCallback and ReplyDispatcher select their behaviour
                // in those classes.
                ReplyCallback callback = new ReplyCallback(reply, 3);
                ListenableResult generatorIterator = target.startBackground(params);
                ReplyDispatcher dispatcher = new ReplyDispatcher(callback, 10);
                Executor mainExecutor = this.owner.camera.context.getMainExecutor();
                // The method returns without replying; the reply depends on this listener, which
                // is registered to run on the main executor once the background result is ready.
                generatorIterator.addListener(new TaskRunnable(0, generatorIterator, dispatcher), mainExecutor);
                return;
            }
        }
    }
}
