/*
 * Pairs a kind code with a target and a payload, and run() switches on the kind to do one task
 * with them. The tasks include awaiting a future, replacing a media player, dispatching events,
 * animating view moves, syncing a task, notifying connection listeners, retrying or failing a
 * timed-out command, checking an A2DP connection, handling a client connection result and running
 * task continuations. Each caller must pair a kind with the target and payload types its case
 * casts to, or run() throws ClassCastException. A kind with no case falls to the default, which
 * calls the target as a Callable and completes the payload TaskImpl.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.airoha.liblogger.AirohaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

// Runnable that performs one of several unrelated tasks, chosen by {@link #kind}.
public final class TaskRunnable implements Runnable {

    // region runnable types
    private static final int TYPE_FOTA_DISPATCH = 2;
    private static final int TYPE_ACTIVITY_LISTENER_NOTIFY = 3;
    private static final int TYPE_OPERATION_PERFORM = 4;
    private static final int TYPE_ASYNC_DEQUEUE = 5;
    private static final int TYPE_MOVE_ANIMATE = 6;
    private static final int TYPE_TIMESTAMP_LOCK = 7;
    private static final int TYPE_GATT_SERVICE_DISCOVERED = 8;
    private static final int TYPE_COMMAND_TIMEOUT = 9;
    private static final int TYPE_LISTENER_ADD = 10;
    private static final int TYPE_A2DP_PROFILE_CHECK = 11;
    private static final int TYPE_CLIENT_CONNECTED = 12;
    private static final int TYPE_CONTINUATION_THEN = 13;
    private static final int TYPE_FAILURE_NOTIFY = 14;
    private static final int TYPE_COMMAND_DISPATCH = 0;
    private static final int TYPE_PLAYER_ACTION = 1;
    // endregion

    public final Object payload;
    /**
     * Its meaning depends on kind: a callback, manager, tracker, helper or Callable that the case
     * acts on.
     */
    public final Object target;
    /**
     * Selects the branch in run() and toString(); values with no matching case go to the default
     * branch.
     */
    public final int kind;

    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    // Same as the three-argument constructor, with target and payload passed in the opposite order.
    public TaskRunnable(int kind, Object target, Object payload, boolean targetFirst) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public TaskRunnable(CommandTracker tracker, PendingCommand pendingCommand) {
        // The timeout kind is fixed here, so this constructor is the way to build a command
        // timeout task.
        this.kind = TYPE_COMMAND_TIMEOUT;
        this.target = tracker;
        this.payload = pendingCommand;
        // The timestamp is set when the timeout task is created, not when it fires.
        pendingCommand.timestamp = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Shared index for the two list-walking cases below.
        int i = 0;
        switch (this.kind) {
            case TYPE_COMMAND_DISPATCH:
                ResultCallback resultCallback = (ResultCallback) this.target;
                Future future = (Future) this.payload;
                Object result;
                try {
                    // An ExecutionException is unwrapped so the callback gets the task's own
                    // cause; any other Throwable is passed as is. onSuccess is called only when
                    // the wait returns normally.
                    result = FutureUtils.await(future);
                } catch (ExecutionException e) {
                    resultCallback.fail(e.getCause());
                    return;
                } catch (Throwable th) {
                    resultCallback.fail(th);
                    return;
                }
                resultCallback.onSuccess(result);
                return;
            // An existing player is released before being replaced, after being paused and stopped
            // if playing. prepare() is synchronous and blocks the thread running this task.
            case TYPE_PLAYER_ACTION:
                AirohaDeviceControlImpl airohaDeviceControlImpl = (AirohaDeviceControlImpl) this.target;
                try {
                    MediaPlayer mediaPlayer = airohaDeviceControlImpl.mediaPlayer;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            airohaDeviceControlImpl.mediaPlayer.pause();
                            airohaDeviceControlImpl.mediaPlayer.stop();
                        }
                        airohaDeviceControlImpl.mediaPlayer.release();
                        airohaDeviceControlImpl.mediaPlayer = null;
                    }
                    airohaDeviceControlImpl.mediaPlayer = new MediaPlayer();
                    airohaDeviceControlImpl.mediaPlayer.setDataSource((String) this.payload);
                    airohaDeviceControlImpl.mediaPlayer.prepare();
                    airohaDeviceControlImpl.mediaPlayer.start();
                    return;
                } catch (Exception e2) {
                    // Any failure during setup or playback start releases the partly built player
                    // and clears the field, so the next run starts from null.
                    airohaDeviceControlImpl.logger.e(e2);
                    if (airohaDeviceControlImpl.mediaPlayer != null) {
                        airohaDeviceControlImpl.mediaPlayer.release();
                        airohaDeviceControlImpl.mediaPlayer = null;
                    }
                    return;
                }
            // Payload is the FotaAction, which the manager runs (AirohaFotaManager.runDualAction).
            case TYPE_FOTA_DISPATCH:
                ((AirohaFotaManager) this.target).runDualAction((FotaAction) this.payload);
                return;
            case TYPE_ACTIVITY_LISTENER_NOTIFY:
                // Events are dispatched in list order, with the size read once before the loop.
                ArrayList arrayList = (ArrayList) this.payload;
                int size = arrayList.size();
                while (i < size) {
                    Object obj = arrayList.get(i);
                    i++;
                    PendingEvent pendingEvent = (PendingEvent) obj;
                    ((EventSink) this.target).dispatch(pendingEvent);
                }
                return;
            case TYPE_OPERATION_PERFORM:
                // With no callback on the request, the typeface is dropped silently.
                TypefaceRequest typefaceRequest = (TypefaceRequest) this.payload;
                Typeface typeface = (Typeface) this.target;
                FontCallback fontCallback = (FontCallback) typefaceRequest.callback;
                if (fontCallback != null) {
                    fontCallback.apply(typeface);
                    return;
                }
                return;
            case TYPE_ASYNC_DEQUEUE:
                ServiceHolder serviceHolder = (ServiceHolder) this.target;
                // Hands the Bundle payload to the holder's connection.
                serviceHolder.connection.onMessageChannelReady((Bundle) this.payload);
                return;
            case TYPE_MOVE_ANIMATE:
                AnimationHost androidAnimationManager = (AnimationHost) this.target;
                ArrayList<MoveInfo> arrayList2 = (ArrayList) this.payload;
                int size2 = arrayList2.size();
                while (i < size2) {
                    Object obj2 = arrayList2.get(i);
                    i++;
                    MoveInfo moveInfo = (MoveInfo) obj2;
                    ViewHolder holder = moveInfo.holder;
                    int i3 = moveInfo.fromLeft;
                    int i4 = moveInfo.fromTop;
                    int i5 = moveInfo.toLeft;
                    int i6 = moveInfo.toTop;
                    androidAnimationManager.getClass();
                    View view = holder.view;
                    // The deltas are target minus start: a move from (10, 20) to (30, 20) gives 20
                    // and 0, so only the X translation is animated back to 0.
                    int i7 = i5 - i3;
                    int i8 = i6 - i4;
                    if (i7 != 0) {
                        view.animate().translationX(0.0f);
                    }
                    if (i8 != 0) {
                        view.animate().translationY(0.0f);
                    }
                    ViewPropertyAnimator animate = view.animate();
                    // The holder is added to pending before the animation starts, and the listener
                    // receives the holder and both deltas.
                    androidAnimationManager.pending.add(holder);
                    animate.setDuration(androidAnimationManager.duration).setListener(new AnimationListener(androidAnimationManager, holder, i7, view, i8, animate)).start();
                }
                // After every move in the batch has started, the batch is emptied and removed from
                // the host's move list.
                arrayList2.clear();
                androidAnimationManager.moves.remove(arrayList2);
                return;
            case TYPE_TIMESTAMP_LOCK:
                SyncTask syncTask = (SyncTask) this.payload;
                // The clock ticks before any lock is taken. The task's lock is then taken before
                // the state's monitor.
                syncTask.clock.tick();
                synchronized (syncTask.lock) {
                    synchronized ((SyncState) this.target) {
                        // The task is dispatched only if the state's set still holds its primary
                        // key pair, and flush runs after the check. A dispatch error is rethrown
                        // as SyncException, which skips flush.
                        if (((SyncState) this.target).set.items.contains(new PairKey((SyncTask) this.payload, KeyTags.PRIMARY))) {
                            SyncState state = (SyncState) this.target;
                            SyncTask task = (SyncTask) this.payload;
                            state.getClass();
                            try {
                                task.dispatch(state.context, 5);
                            } catch (Throwable th2) {
                                throw new SyncException(th2);
                            }
                        }
                        ((SyncState) this.target).flush();
                    }
                }
                return;
            case TYPE_GATT_SERVICE_DISCOVERED:
                MultiListenerMgr listenerMgr = ((BleGattController) this.target).helper;
                String deviceAddress = ((BluetoothDevice) this.payload).getAddress();
                // Listeners are notified while the manager's monitor is held, so registrations
                // cannot change during the loop.
                synchronized (listenerMgr) {
                    for (Map.Entry entry : (Set<Map.Entry>) listenerMgr.listeners.entrySet()) {
                        ((ConnectionListener) entry.getValue()).onAddressEvent(deviceAddress);
                    }
                }
                return;
            case TYPE_COMMAND_TIMEOUT:
                PendingCommand pendingCommand = (PendingCommand) this.payload;
                RcspCmd cmd = pendingCommand.cmd;
                // A missing command logs and keys as opCode Integer.MAX_VALUE and sn -1.
                int opCode = cmd == null ? Integer.MAX_VALUE : cmd.opCode;
                int sn = cmd == null ? -1 : cmd.sn;
                int retryCount = pendingCommand.retryCount;
                CommandTracker tracker = (CommandTracker) this.target;
                String tag2 = tracker.tag;
                String formatHex = BleUtils.formatHex(opCode);
                String formatHex2 = BleUtils.formatHex(sn);
                Locale locale = Locale.ENGLISH;
                Logger4.log(tag2, "COMMAND TIMEOUT", StringUtil.joinAll("Waiting for reply command timeout. opCode : ", formatHex, ", sn : ", formatHex2, ", reSendMax : 3,  reSendCount : ").append(retryCount).append(".").toString());
                // Retry counts 0, 1 and 2 repost the same command with the count raised by one, so
                // it is resent at most three times. At 3 it is dropped.
                if (retryCount < 3) {
                    pendingCommand.retryCount = retryCount + 1;
                    Handler handler = (Handler) tracker.handler;
                    handler.post(new DispatchRunnable(20, tracker, pendingCommand));
                    return;
                }
                ((CopyOnWriteArrayList) tracker.pending).remove(pendingCommand);
                BluetoothDevice bluetoothDevice2 = pendingCommand.device;
                ((PendingKeyRegistry) tracker.registry).entries.remove(PendingKeyRegistry.keyOf(bluetoothDevice2, opCode, sn));
                OtaErrorInfo errorInfo = OtaErrorFactory.create(12295);
                errorInfo.code = opCode;
                tracker.reportFailure(pendingCommand, errorInfo);
                return;
            case TYPE_LISTENER_ADD:
                ((ValueConsumer) this.payload).accept(this.target);
                break;
            case TYPE_A2DP_PROFILE_CHECK:
                String address = (String) this.payload;
                A2dpProfileHelper helper = (A2dpProfileHelper) this.target;
                try {
                    // An invalid address throws here. The outer catch logs it, and the finally
                    // block closes and clears the proxy.
                    BluetoothDevice bluetoothDevice3 = helper.adapter.getRemoteDevice(address);
                    // Connection state 2 is BluetoothProfile.STATE_CONNECTED, the only state that
                    // calls onConnected.
                    int m2 = A2dpProfileHelper.proxy.getConnectionState((BluetoothDevice) bluetoothDevice3);
                    try {
                        if (m2 == 2) {
                            ((AirohaLogger) helper.logger).d("AirohaSPP", "state = A2DP profile of " + address + ": CONNECTED");
                            helper.onConnected();
                        } else {
                            ((AirohaLogger) helper.logger).d("AirohaSPP", "state = A2DP profile of " + address + ": " + m2);
                        }

                        // Waits 100 ms on this thread before closing the A2DP proxy (profile 2).
                        Thread.sleep(100L);

                        ((AirohaLogger) helper.logger).d("AirohaSPP", "state = closeProfileProxy");

                        helper.adapter.closeProfileProxy(2, A2dpProfileHelper.proxy);

                        A2dpProfileHelper.proxy = null;

                    } catch (Exception e4) {
                        ((AirohaLogger) helper.logger).e(e4);
                    }
                } catch (Exception e5) {
                    ((AirohaLogger) helper.logger).e(e5);
                } finally {
                    // Closes the proxy if an exception stopped the normal close, so the shared
                    // static proxy is cleared on every path.
                    if (A2dpProfileHelper.proxy != null) {
                        helper.adapter.closeProfileProxy(2, A2dpProfileHelper.proxy);
                        A2dpProfileHelper.proxy = null;
                    }
                }
                break;
            case TYPE_CLIENT_CONNECTED:
                Event event = (Event) this.payload;
                ConnectionHelper connectionHelper = (ConnectionHelper) this.target;
                ClientApi client = (ClientApi) connectionHelper.client;
                // If the connection manager has no record for this client key, the event is
                // ignored.
                ClientRecord clientRecord = (ClientRecord) ((ClientManager) connectionHelper.manager).map.get((ClientKey) connectionHelper.clientKey);
                if (clientRecord != null) {
                    int statusCode = event.statusCode;
                    // Status 0 is success. An account-based client connects only when extras are
                    // present, and others connect with their default scopes. A SecurityException
                    // disconnects the client and fails the record with Event(10), and a nonzero
                    // status fails the record with the event itself.
                    if (statusCode == 0) {
                        connectionHelper.connected = true;
                        if (client.needsAccount()) {
                            if (connectionHelper.connected) {
                                ConnectionBundle connectionBundle = (ConnectionBundle) connectionHelper.extras;
                                if (connectionBundle != null) {
                                    client.connectService(connectionBundle, (Set) connectionHelper.scopes);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        try {
                            client.connectService(null, client.defaultScopes());
                            break;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            client.disconnect("Failed to get service from broker.");
                            clientRecord.fail(new Event(10), null);
                            break;
                        }
                    } else {
                        clientRecord.fail(event, null);
                        break;
                    }
                }
                break;
            case TYPE_CONTINUATION_THEN:
                TaskImpl pendingTask = (TaskImpl) this.payload;
                // A canceled source task cancels the completion without calling the continuation.
                if (pendingTask.canceled) {
                    ((ContinuationWrapper) this.target).completion.cancel();
                    break;
                } else {
                    Object then;
                    try {
                        then = ((ContinuationWrapper) this.target).continuation.then((BaseTask) this.payload);
                    } catch (WrappedRuntimeException e) {
                        // A WrappedRuntimeException is unwrapped when its cause is an Exception;
                        // otherwise the wrapper itself becomes the failure.
                        if (e.getCause() instanceof Exception) {
                            ((ContinuationWrapper) this.target).completion.setException((Exception) e.getCause());
                            break;
                        } else {
                            ((ContinuationWrapper) this.target).completion.setException(e);
                            break;
                        }
                    } catch (Exception e2) {
                        ((ContinuationWrapper) this.target).completion.setException(e2);
                        break;
                    }
                    ((ContinuationWrapper) this.target).completion.setResult(then);
                    break;
                }
            case TYPE_FAILURE_NOTIFY:
                // Runs under the holder's lock, so clearing the listener elsewhere under that lock
                // prevents a late callback. The exception is reported before the listener sees it.
                synchronized (((TaskHolder) this.target).lock) {
                    if (((TaskHolder) this.target).listener != null) {
                        Exception e10 = ((BaseTask) this.payload).getException();

                        ErrorReporter.report(e10);

                        ((FailureListener) ((TaskHolder) this.target).listener).onFailure(e10);
                    }
                }
                break;
            default:
                // Exceptions from call() are stored as they are, and other Throwables are wrapped
                // in RuntimeException so the completion always receives an Exception.
                TaskImpl completion = (TaskImpl) this.payload;
                try {
                    completion.setResult(((Callable) this.target).call());
                } catch (Exception e9) {
                    completion.setException(e9);
                } catch (Throwable th4) {
                    completion.setException(new RuntimeException(th4));
                }
        }
    }

    @Override
    public String toString() {
        // Only command dispatch tasks get a custom string: a frame holding the callback is linked
        // onto the builder's tail and the builder renders the chain.
        switch (kind) {
            case TYPE_COMMAND_DISPATCH:
                ToStringBuilder builder = new ToStringBuilder(TaskRunnable.class.getSimpleName(), 12);
                ResultCallback callback = (ResultCallback) this.target;
                CommandFrame frame = new CommandFrame(17, false);
                ((CommandFrame) builder.tail).next = frame;
                builder.tail = frame;
                frame.value = callback;
                return builder.toString();
            default:
                return super.toString();
        }
    }
}
