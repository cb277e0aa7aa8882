/*
 * Handles one incoming camera-control message from Dart, with kind choosing the operation: 0
 * enables or disables the torch, 1 sets the zoom ratio, 2 starts focus and metering, 3 cancels it,
 * and any other kind sets the exposure compensation index. Each branch reads the camera instance
 * from element 0 of the message list and, where needed, the argument from element 1. It then calls
 * the camera method and attaches a TaskRunnable to the returned CallbackFuture on the binding
 * context's main executor. onMessage returns at once, and the reply goes out from that listener
 * when the future completes.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;
import java.util.concurrent.Executor;

public final class PigeonMessageHandler implements BasicMessageChannel.MessageHandler{
    public final int kind;
    /**
     * Must be a CameraControlHostApiImpl, because every branch casts to that class to reach the
     * binding context.
     */
    public final CameraControlHostApi callback;

    public PigeonMessageHandler(CameraControlHostApi callback, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onMessage(final Object message, final BasicMessageChannel.Reply reply) {
        final CameraControlHostApi api = this.callback;
        switch (this.kind) {
            case 0: {
                final List list5 = (List)message;
                final CameraInstance instance = (CameraInstance) list5.get(0);
                // Unboxing throws a NullPointerException if element 1 is null; the same holds for
                // the Double and Long arguments below.
                final Boolean b = (Boolean)list5.get(1);
                final boolean booleanValue = b;
                final ReplyCallback method5 = new ReplyCallback(reply, 8);
                final CameraControlHostApiImpl impl = (CameraControlHostApiImpl)api;

                final CallbackFuture enableTorch = instance.enableTorch(booleanValue);
                MultiTypeHolder multiTypeHolder =
                        new MultiTypeHolder(method5, 13);
                Executor executor4 =
                        impl.binding.context.getMainExecutor();
                TaskRunnable taskRunnable4 =
                        new TaskRunnable(0, enableTorch, multiTypeHolder);
                // Because the listener is registered on the main executor, the result handler runs
                // on the main thread once the future is done, not on the thread that completed it.
                enableTorch.addListener(taskRunnable4, executor4);
                return;
            }
            case 1: {
                final List list4 = (List)message;
                final CameraInstance instance = (CameraInstance) list4.get(0);
                final Double n2 = (Double)list4.get(1);
                final double doubleValue = n2;
                final ReplyCallback method4 = new ReplyCallback(reply, 6);
                final CameraControlHostApiImpl impl = (CameraControlHostApiImpl)api;

                final CallbackFuture setTorchValueOfFlash =
                        instance.setZoomRatio((float) doubleValue);
                final ResultAdapter voidFutureResultHandler =
                        new ResultAdapter(method4, 11);
                Executor executor3 =
                        impl.binding.context.getMainExecutor();
                TaskRunnable taskRunnable3 =
                        new TaskRunnable(0, setTorchValueOfFlash, voidFutureResultHandler);
                setTorchValueOfFlash.addListener(taskRunnable3, executor3);
                return;
            }
            case 2: {
                final List list3 = (List)message;
                final CameraInstance instance = (CameraInstance) list3.get(0);
                final FocusMeteringAction action = (FocusMeteringAction) list3.get(1);
                final ReplyCallback method3 = new ReplyCallback(reply, 4);
                final CameraControlHostApiImpl impl = (CameraControlHostApiImpl)api;

                // Element 1 is cast directly to FocusMeteringAction, so this branch needs no
                // unboxing.
                final CallbackFuture focusFuture = instance.startFocusAndMetering(action);
                final CameraExecutor focusResultHandler =
                        new CameraExecutor(method3, 9);
                final Executor mainExecutor =
                        impl.binding.context.getMainExecutor();
                focusFuture.addListener(new TaskRunnable(0, focusFuture, focusResultHandler), mainExecutor);
                return;
            }
            case 3: {
                final List list2 = (List)message;
                // Only element 0 is read, because cancelling takes no argument.
                final CameraInstance instance = (CameraInstance) list2.get(0);
                final ReplyCallback method2 = new ReplyCallback(reply, 5);
                final CameraControlHostApiImpl impl = (CameraControlHostApiImpl)api;

                final CallbackFuture restartExpoTypeAutoOrContinuousControl =
                        instance.cancelFocusAndMetering();
                VoidResultHandler voidResultHandler =
                        new VoidResultHandler(method2, 8);
                Executor executor2 =
                        impl.binding.context.getMainExecutor();
                TaskRunnable taskRunnable2 =
                        new TaskRunnable(0, restartExpoTypeAutoOrContinuousControl, voidResultHandler);
                restartExpoTypeAutoOrContinuousControl.addListener(taskRunnable2, executor2);
                return;
            }
            default: {
                final List list = (List)message;
                final CameraInstance instance = (CameraInstance) list.get(0);
                final Long n = (Long)list.get(1);
                final long longValue = n;
                final ReplyCallback method = new ReplyCallback(reply, 7);
                final CameraControlHostApiImpl impl = (CameraControlHostApiImpl)api;

                final CallbackFuture exposureFuture =
                        instance.setExposureCompensationIndex((int) longValue);
                MultiTypeHolder callbackFutureResultHandler =
                        new MultiTypeHolder(method, 14);
                Executor executor =
                        impl.binding.context.getMainExecutor();
                TaskRunnable futureTask =
                        new TaskRunnable(0, exposureFuture, callbackFutureResultHandler);
                exposureFuture.addListener(futureTask, executor);
                return;
            }
        }
    }
}
