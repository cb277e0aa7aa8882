/*
 * Runs one of many unrelated deferred actions on a single target object, chosen by an integer kind
 * fixed at construction, so one Runnable type can be posted to handlers, executors or frame
 * callbacks for all of them. The constructors only store the kind and target. run() casts the
 * target to the type that kind expects, so a mismatched pair fails with a ClassCastException only
 * when it runs. Some kinds schedule further work: kind 1 reposts the scheduler's own runnable
 * after draining a reference queue, kind 2 posts another frame callback while entries remain, and
 * kind 24 executes a fresh instance while its queue is non-empty.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchClient;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.BluetoothConnectionHandler;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.connection.ConnectionThread;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MessageCodec;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchRunnable3 implements Runnable {

    /**
     * Selects the branch in run(). Kinds 0 to 28 each have their own case, and any other value
     * falls to the default branch, which completes the operations listed on the target.
     */
    public final int kind;

    /**
     * Object the selected branch acts on. Its required type depends on kind and is checked only by
     * the cast inside run().
     */
    public final Object target;

    /**
     * Builds a kind-21 runnable. The string and callback arguments are ignored, and only the
     * weak-reference holder is kept as the target.
     */
    public DispatchRunnable3(WeakRefHolder weakRefHolder, String str, ReadyCallback readyCallback) {
        this.kind = 21;
        this.target = weakRefHolder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AncHandler.allowANCModeChange((AncHandler) this.target);
                break;
            case 1:
                // Kind 1 sweeps the scheduler's reference queue for collected instances and then
                // reposts the scheduler's runnable after delayMillis, so the sweep repeats. Once
                // the scheduler is released, the branch does nothing and does not repost.
                HandlerScheduler handlerScheduler = (HandlerScheduler) this.target;
                if (!handlerScheduler.released) {
                    while (true) {
                        // poll() does not block. A null result means no collected references are
                        // pending, which ends this sweep and schedules the next one.
                        WeakInstanceRef weakInstanceRef = (WeakInstanceRef) ((ReferenceQueue) handlerScheduler.referenceQueue).poll();
                        if (weakInstanceRef != null) {
                            HashMap hashMap = (HashMap) handlerScheduler.keyMap;
                            MapHelper.validate(hashMap);
                            // The id is looked up by the weak reference itself. A null id means
                            // the reference was not registered, so no maps change and nothing is
                            // sent to Dart.
                            Long id = (Long) hashMap.remove(weakInstanceRef);
                            if (id != null) {
                                ((HashMap) handlerScheduler.handleMap).remove(id);
                                ((HashMap) handlerScheduler.nameMap).remove(id);
                                // After the id is dropped from the handle and name maps, Dart is
                                // told over the removeStrongReference channel to release its side
                                // of the same identifier.
                                ChannelHolder channelHolder = (ChannelHolder) handlerScheduler.channelHolder;
                                long identifier = id;
                                PigeonChannels pigeonChannels = (PigeonChannels) channelHolder.pigeon;
                                IdentifierCallback callback = new IdentifierCallback(0, identifier);
                                new BasicMessageChannel(pigeonChannels.binaryMessenger,
                                        "dev.flutter.pigeon.geocoding_android.PigeonInternalInstanceManager.removeStrongReference",
                                        (MessageCodec) PigeonChannels.codec.getValue()).send(MessageWrapper.wrap(id), new ChannelReply(callback, 2));
                            }
                        } else {
                            ((Handler) handlerScheduler.handler).postDelayed((DispatchRunnable3) handlerScheduler.self, handlerScheduler.delayMillis);
                            break;
                        }
                    }
                }
                break;
            case 2:
                // Kind 2 advances every spring animation entry by one frame. The target's holder
                // value supplies the scheduler whose entries are stepped.
                AnimationScheduler animationScheduler = (AnimationScheduler) ((AnimationScheduler) this.target).holder.value;
                // Two clock reads are taken. uptimeMillis stamps each entry's last frame and sets
                // the step length, while uptimeMillis2 is compared with delayed start times.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList entries = animationScheduler.entries;
                long uptimeMillis2 = SystemClock.uptimeMillis();
                // Entries that finish during this frame are replaced with null instead of removed,
                // so indices stay stable while looping. Null slots are skipped here and pruned
                // after the loop when dirty is set.
                for (int index = 0; index < entries.size(); index++) {
                    AnimationEntry animationEntry = (AnimationEntry) entries.get(index);
                    if (animationEntry != null) {
                        // Skip entries whose start time has not been reached yet.
                        Long startTime = (Long) animationScheduler.activeEntries.get(animationEntry);
                        if (startTime != null) {
                            if (startTime >= uptimeMillis2) {
                                continue;
                            }
                            // Once the start time has passed it is removed, so later frames step
                            // the entry without checking it again.
                            animationScheduler.activeEntries.remove(animationEntry);
                        }
                        long lastFrameTime = animationEntry.lastFrameTime;
                        // A zero lastFrameTime marks the first frame. The entry only records the
                        // time and publishes its current value, without stepping the spring.
                        if (lastFrameTime == 0) {
                            animationEntry.lastFrameTime = uptimeMillis;
                            animationEntry.setValue(animationEntry.value);
                        } else {
                            animationEntry.lastFrameTime = uptimeMillis;
                            AnimationScheduler currentScheduler = AnimationScheduler.get();
                            // Elapsed time is divided by the frame scale, and a zero scale gives
                            // Integer.MAX_VALUE as the step. For example, 16 ms elapsed with a
                            // scale of 0.5 gives a 32 ms step.
                            long deltaTime = currentScheduler.frameScale == 0.0f ? Integer.MAX_VALUE : (long) ((uptimeMillis - lastFrameTime) / currentScheduler.frameScale);
                            // When restart is set, the entry jumps straight to its equilibrium
                            // with zero velocity and counts as finished. A pending target is
                            // applied first.
                            boolean finished = animationEntry.restart;
                            float pendingTarget = animationEntry.pendingTarget;
                            if (finished) {
                                // Float.MAX_VALUE in pendingTarget means that no retarget is
                                // waiting.
                                if (pendingTarget != Float.MAX_VALUE) {
                                    animationEntry.spring.equilibrium = pendingTarget;
                                    animationEntry.pendingTarget = Float.MAX_VALUE;
                                }
                                animationEntry.value = (float) animationEntry.spring.equilibrium;
                                animationEntry.velocity = 0.0f;
                                animationEntry.restart = false;
                                finished = true;
                            } else {
                                SpringModel spring = animationEntry.spring;
                                float value = animationEntry.value;
                                float velocity = animationEntry.velocity;
                                // With a pending target, the step is split in two halves. The
                                // first half runs toward the old equilibrium, and the second runs
                                // toward the new one from the first half's position and velocity.
                                // A 33 ms step gives two 16 ms halves, because integer division
                                // drops the remainder.
                                if (pendingTarget != Float.MAX_VALUE) {
                                    long halfDelta = deltaTime / 2;
                                    SpringState firstStep = spring.step(value, velocity, halfDelta);
                                    SpringModel retargetedSpring = animationEntry.spring;
                                    retargetedSpring.equilibrium = animationEntry.pendingTarget;
                                    animationEntry.pendingTarget = Float.MAX_VALUE;
                                    SpringState secondStep = retargetedSpring.step(firstStep.position, firstStep.velocity, halfDelta);
                                    animationEntry.value = secondStep.position;
                                    animationEntry.velocity = secondStep.velocity;
                                } else {
                                    SpringState fullStep = spring.step(value, velocity, deltaTime);
                                    animationEntry.value = fullStep.position;
                                    animationEntry.velocity = fullStep.velocity;
                                }
                                // The stepped value is clamped to minValue and maxValue before the
                                // rest check, so the distance to equilibrium is measured from the
                                // clamped value.
                                animationEntry.value = Math.max(animationEntry.value, animationEntry.minValue);
                                float clamped = Math.min(animationEntry.value, animationEntry.maxValue);
                                animationEntry.value = clamped;
                                float currentVelocity = animationEntry.velocity;
                                SpringModel settleSpring = animationEntry.spring;
                                // The spring is at rest once both velocity and distance are below their thresholds.
                                if (!(Math.abs(currentVelocity) < settleSpring.velocityThreshold) || !(Math.abs(clamped - (float) settleSpring.equilibrium) < settleSpring.valueThreshold)) {
                                    finished = false;
                                } else {
                                    // At rest, the value snaps exactly to equilibrium and velocity
                                    // to zero, so the animation ends on its target.
                                    animationEntry.value = (float) animationEntry.spring.equilibrium;
                                    animationEntry.velocity = 0.0f;
                                    finished = true;
                                }
                            }
                            // The value is clamped again, upper bound first and then lower bound,
                            // and published through setValue on every stepped frame, whether
                            // finished or not.
                            animationEntry.setValue(animationEntry.value = Math.max(animationEntry.value = Math.min(animationEntry.value, animationEntry.maxValue), animationEntry.minValue));
                            // A finished entry is detached before its listeners run. It leaves the
                            // start-time map, its slot is nulled with dirty set, lastFrameTime is
                            // reset to zero so a later start begins with a first frame, and active
                            // is cleared.
                            if (finished) {
                                ArrayList listeners = animationEntry.listeners;
                                animationEntry.inList = false;
                                AnimationScheduler scheduler = AnimationScheduler.get();
                                scheduler.activeEntries.remove(animationEntry);
                                ArrayList schedulerEntries = scheduler.entries;
                                int entryIndex = schedulerEntries.indexOf(animationEntry);
                                if (entryIndex >= 0) {
                                    schedulerEntries.set(entryIndex, null);
                                    scheduler.dirty = true;
                                }
                                animationEntry.lastFrameTime = 0L;
                                animationEntry.active = false;
                                // Null listener slots are skipped. Each live listener acts on its
                                // controller's timeline, and the action depends on whether the
                                // final value is below 1.0.
                                for (int listenerIndex = 0; listenerIndex < listeners.size(); listenerIndex++) {
                                    if (listeners.get(listenerIndex) != null) {
                                        Listener listener = (Listener) listeners.get(listenerIndex);
                                        float fraction = animationEntry.value;
                                        AnimationController animationController = listener.state;
                                        TransitionSignal signal = TransitionSignal.DEFAULT;
                                        Timeline timeline = animationController.timeline;
                                        // Below 1.0, the first node is unlinked from its
                                        // predecessor, the timeline is relinked so the
                                        // controller's position becomes lastIndex, the optional
                                        // end action runs, pending work is cleared, and the
                                        // detached predecessor is fired. At 1.0 or above, the
                                        // timeline itself is fired instead.
                                        if (fraction < 1.0f) {
                                            long lastIndex = timeline.lastIndex;
                                            Node node = timeline.nodeAt(0);
                                            Node previousNode = node.prev;
                                            node.prev = null;
                                            timeline.relink(-1L, animationController.position);
                                            timeline.relink(lastIndex, -1L);
                                            animationController.position = lastIndex;
                                            EndAction onEnd = animationController.onEnd;
                                            if (onEnd != null) {
                                                onEnd.run();
                                            }
                                            timeline.pending.clear();
                                            if (previousNode != null) {
                                                previousNode.fire(previousNode, signal, true);
                                            }
                                        } else {
                                            timeline.fire(timeline, signal, false);
                                        }
                                    }
                                }
                                // Removal walks from the end, so deleting a null slot does not
                                // shift the indices still to be visited.
                                for (int last = listeners.size() - 1; last >= 0; last--) {
                                    if (listeners.get(last) == null) {
                                        listeners.remove(last);
                                    }
                                }
                            }
                        }
                    }
                }
                // Pruning happens only when some entry finished. On API 33 and above, a list that
                // becomes empty also unregisters the duration-scale listener and clears its
                // holder.
                if (animationScheduler.dirty) {
                    for (int last = entries.size() - 1; last >= 0; last--) {
                        if (entries.get(last) == null) {
                            entries.remove(last);
                        }
                    }
                    if (entries.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ValueHolder valueHolder = animationScheduler.durationHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) valueHolder.value);
                        valueHolder.value = null;
                    }
                    animationScheduler.dirty = false;
                }
                // Another frame callback is posted only while entries remain, so the frame loop
                // stops by itself once every animation has finished.
                if (entries.size() > 0) {
                    ((Choreographer) animationScheduler.choreoHolder.value).postFrameCallback(new SchedulerFrameCallback(animationScheduler.callback));
                }
                break;
            case 3:
                // Kind 3 decrements the countdown under its lock on each run unless it is done.
                // Reaching exactly zero completes it, and going below zero records an
                // IllegalStateException as its failure instead; starting from 2, the second run
                // completes it. The inner synchronized block takes the lock the thread already
                // holds, so it re-enters without blocking.
                Countdown countdown = (Countdown) this.target;
                synchronized (countdown.lock) {
                    if (!countdown.done) {
                        long remaining = countdown.remaining - 1;
                        countdown.remaining = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                IllegalStateException illegalStateException = new IllegalStateException();
                                synchronized (countdown.lock) {
                                    countdown.failure = illegalStateException;
                                }
                            } else {
                                countdown.complete();
                            }
                        }
                    }
                }
                break;
            case 4:
                // Kind 4 unregisters the stored receiver from the stored context.
                ReceiverRegistration receiverRegistration = (ReceiverRegistration) this.target;
                ((Context) receiverRegistration.context).unregisterReceiver((ReceiverHolder) receiverRegistration.receiver);
                break;
            case 5:
                ReceiverHolder receiverHolder = (ReceiverHolder) this.target;
                if (receiverHolder.state.active) {
                    receiverHolder.owner.controller.setState(3, false);
                }
                break;
            case 6:
                Session session = ((SessionHolder) this.target).session;
                // Kind 6 closes the held session only while it reports itself active.
                if (session.isActive()) {
                    session.close();
                }
                break;
            case 7:
                ResourceCloser.closeQuietly(((ResourceWrapper) this.target).resource);
                break;
            case 8:
                // Kind 8 branches on the state's ordinal. Ordinal 1 moves the source to CONFIGURED
                // and calls onStarted, ordinal 2 only logs a warning, and any other ordinal does
                // nothing.
                AudioSource audioSource = (AudioSource) this.target;
                int ordinal = audioSource.state.ordinal();
                if (ordinal == 1) {
                    audioSource.setState(AudioState.CONFIGURED);
                    audioSource.onStarted();
                } else if (ordinal == 2) {
                    Logger3.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                }
                break;
            case 9:
                // Nothing to run for this kind.
                break;
            case 10:
                ((Connection) this.target).fail(-1, new Log2(5));
                break;
            case 11:
                BleSourceSwitchClient.handleResult((ResultSupplier) this.target);
                break;
            case 12:
                BluetoothConnectionHandler.onBleScanTimeout((BluetoothConnectionHandler) this.target);
                break;
            case 13:
                ResourceCloser.closeQuietly(((Registry) this.target).resource);
                break;
            case 14:
                Holder holder = (Holder) this.target;
                Dispatcher.dispatch(new TaskWrapper(holder, null, 2));
                break;
            case 15:
                ((HandlerScheduler) this.target).cancelAll();
                break;
            case 16:
                // Kind 16 does nothing when the owner has no current request. Otherwise it logs
                // the request id and, after the thread check, marks capture as started unless the
                // tracker was aborted or had already started.
                Request request = (Request) ((UpgradeState2) ((Owner) this.target).state).current;
                if (request != null) {
                    Logger3.log("ProcessingRequest", "onCaptureStarted: request ID = " + request.id);
                    CaptureTracker tracker = request.session;
                    ThreadGuard.check();
                    if (!tracker.aborted && !tracker.captureStarted) {
                        tracker.captureStarted = true;
                    }
                }
                break;
            case 17:
                ((CarouselLayoutManager) this.target).o0();
                break;
            case 18:
                ((Toggle) this.target).setEnabled(true);
                break;
            case 19:
                PendingTask pendingTask = (PendingTask) this.target;
                // Kind 19 runs the stored runnable at most once, because the field is cleared
                // after it returns and a later run finds null. If the runnable throws, the field
                // is not cleared.
                Runnable pending = pendingTask.disambiguation;
                if (pending != null) {
                    pending.run();
                    pendingTask.disambiguation = null;
                }
                break;
            case 20:
                Canceller.cancel((Canceller) this.target);
                break;
            case 21:
                WeakRefHolder weakRefHolder = (WeakRefHolder) this.target;
                // Kind 21 flushes the operation queue only while the weakly held value has not
                // been collected.
                if (((WeakValue) weakRefHolder.reference.value).get() != null) {
                    OperationQueueFlusher.flush();
                }
                break;
            case 22:
                ConnectionThread.connect((ConnectionThread) this.target);
                break;
            case 23:
                ConnectivityHolder connectivityHolder = (ConnectivityHolder) this.target;
                EventChannel.EventSink eventSink = connectivityHolder.sink;
                ConnectivityManager connectivityManager = (ConnectivityManager) connectivityHolder.contextRef.value;
                eventSink.success(CameraExecutor.toMap(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                break;
            case 24:
                // Kind 24 runs at most one queued task per run. The running flag keeps two runs
                // from executing tasks at the same time, and a run that loses the compareAndSet
                // does nothing.
                TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
                Executor executor = taskDispatcher.executor;
                ConcurrentLinkedQueue queue = taskDispatcher.queue;
                AtomicBoolean running = taskDispatcher.running;
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable task = (Runnable) queue.poll();
                        if (task != null) {
                            task.run();
                        }
                        // The break leaves the switch, but the finally block still runs first.
                        break;
                    } finally {
                        // The flag is cleared even if the task throws. A task added while another
                        // run held the flag is caught by this queue check and handled by a fresh
                        // kind-24 runnable on the executor, one task per execution.
                        running.set(false);
                        if (!queue.isEmpty()) {
                            executor.execute(new DispatchRunnable3(taskDispatcher, 24));
                        }
                    }
                }
                break;
            case 25:
                // Kind 25 runs queued tasks in order from the head and stops as soon as the list
                // empties or a blocker is set. Each entry is removed only after its runnable
                // returns, so a task that throws stays at the head.
                TaskQueue taskQueue = (TaskQueue) this.target;
                ArrayList tasks = taskQueue.tasks;
                while (!tasks.isEmpty() && taskQueue.blocker == null) {
                    ((TaskEntry) tasks.get(0)).runnable.run();
                    tasks.remove(0);
                }
                break;
            case 26:
                EventCollector collector = (EventCollector) this.target;
                // Kind 26 sends event 1028, stamped with the collector's current event time,
                // before it calls release() on the listeners.
                collector.sendEvent(collector.getCurrentEventTime(), 1028, new ExtractorFactory(3));
                collector.listeners.release();
                break;
            case 27:
                Timer timer = (Timer) this.target;
                // Kind 27 sets keepScreenOn and resets the elapsed counter once at least 300000
                // has accumulated. Below that amount, the run changes nothing.
                if (timer.elapsed >= 300000) {
                    ((ScreenController) timer.holder.value).keepScreenOn = true;
                    timer.elapsed = 0L;
                }
                break;
            case 28:
                SubtypeLocaleUtils subtypeLocaleUtils = (SubtypeLocaleUtils) this.target;
                // Kind 28 invokes the stored callback only if one is set.
                ResultSupplier resultSupplier = (ResultSupplier) subtypeLocaleUtils.callback;
                if (resultSupplier != null) {
                    resultSupplier.invoke();
                }
                break;
            default:
                androidx.fragment.app.g effect = (androidx.fragment.app.g) this.target;
                // The default branch logs at verbose level when the check passes. It then calls
                // complete on the operation of every item in the target's list, passing the target
                // itself.
                if (androidx.fragment.app.y.J(2)) {
                    Log.v("FragmentManager", "Transition for all operations has completed");
                }
                ArrayList operations = effect.c;
                int count = operations.size();
                int position = 0;
                while (position < count) {
                    Object item = operations.get(position);
                    position++;
                    ((OperationInfo) item).operation.complete(effect);
                }
                break;
        }
    }

    /**
     * Builds a kind-9 runnable, which run() treats as a no-op. The flag argument is ignored.
     */
    public DispatchRunnable3(CommandFrame commandFrame, boolean flag) {
        this.kind = 9;
        this.target = commandFrame;
    }

    /**
     * General constructor. The caller must pair each kind with a target of the type that branch
     * casts to.
     */
    public DispatchRunnable3(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
