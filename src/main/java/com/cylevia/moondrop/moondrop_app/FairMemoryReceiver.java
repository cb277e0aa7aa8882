/*
 * Receives memory-pressure broadcasts with the TRIM or KILL action, forwards their parsed contents
 * to Flutter over a MethodChannel, and sends the Flutter verdict back through a callback binder
 * carried in the broadcast. initialize registers a receiver on a dedicated HandlerThread and
 * publishes the object as the static instance. destroy undoes all of this, and a later initialize
 * can then start it again. handleBroadcast parses the intent, stores the callback binder once, and
 * hops to the main thread to call Flutter. The Flutter result callbacks call reply, which writes a
 * Parcel to the stored binder. mRemote is shared between threads and is read and written only
 * under the object's monitor.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import unnamed.KeyValue;
import unnamed.MapFactory;

/**
 * FairMemory 广播接收器
 *
 * 接收 ITGSA 发送的内存管理通知广播 (itgsa.intent.action.TRIM / itgsa.intent.action.KILL)，
 * 解析通知数据后通过 MethodChannel 转发给 Flutter 层处理，
 * 并将 Flutter 层返回的处理结果通过 IBinder 回复给 ITGSA。
 */
public final class FairMemoryReceiver implements IBinder.DeathRecipient {

    private static final String TAG = "FairMemoryReceiver";

    // ==================== Intent Actions ====================
    /** TRIM 通知 action */
    private static final String ITGSA_ACTION_TRIM = "itgsa.intent.action.TRIM";
    /** KILL 通知 action */
    private static final String ITGSA_ACTION_KILL = "itgsa.intent.action.KILL";

    // ==================== Bundle keys ====================
    /** Bundle key for common data: notifyType, notifyId, reason, action, callback IBinder */
    public static final String BUNDLE_KEY_COMMON = "common";
    /** Bundle key for extra memory data: pss, pssLimit, heapAlloc, heapCapacity */
    public static final String BUNDLE_KEY_EXTRA = "extra";

    /** Key for notification type */
    public static final String KEY_NOTIFY_TYPE = "notifyType";
    /** Key for notification ID */
    public static final String KEY_NOTIFY_ID = "notifyId";
    /** Key for memory pressure reason */
    public static final String KEY_REASON = "reason";
    /** Key for requested action */
    public static final String KEY_ACTION = "action";
    /** Key for callback IBinder */
    public static final String KEY_CALLBACK = "callback";
    /** Key for PSS (Proportional Set Size) */
    public static final String KEY_PSS = "pss";
    /** Key for PSS limit */
    public static final String KEY_PSS_LIMIT = "pssLimit";
    /** Key for heap allocated memory */
    public static final String KEY_HEAP_ALLOC = "heapAlloc";
    /** Key for heap capacity */
    public static final String KEY_HEAP_CAPACITY = "heapCapacity";

    // ==================== Notification type values ====================
    /** Trim notification type */
    public static final int NOTIFY_TYPE_TRIM = 1000;
    /** Kill notification type */
    public static final int NOTIFY_TYPE_KILL = 2000;

    // ==================== Reply result codes ====================
    /** Handling succeeded */
    public static final int RESULT_SUCCESS = 0;
    /** Handling failed */
    public static final int RESULT_FAILED = 1;
    /** Not supported */
    public static final int RESULT_NOT_SUPPORTED = 2;

    // ==================== Transaction code ====================
    /** reply() 发送事务时使用的事务码 */
    private static final int TRANSACTION_EXCEPTION_REPLY = IBinder.FIRST_CALL_TRANSACTION;

    // ==================== 单例实例 ====================
    private static volatile FairMemoryReceiver instance;

    /**
     * Static accessor whose getInstance returns whichever instance initialize last published, or
     * null.
     */
    public static final Companion Companion = new Companion();

    // ==================== 成员变量 ====================
    private Context mContext;
    /**
     * Non-null only between initialize and destroy, and unregistered by destroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Bound to the looper of the dedicated HandlerThread, so broadcasts from the dynamic receiver
     * are handled off the main thread.
     */
    private Handler mHandler;
    /**
     * Callback binder taken from the first notification that carried one, and the target of every
     * reply until binderDied or destroy clears it.
     */
    private IBinder mRemote;
    private boolean mInitialized;

    // ==================== 构造函数 ====================
    public FairMemoryReceiver(MethodChannel flutterChannel) {
        // If the channel is null, notifications are still parsed and their binder is stored, but
        // nothing is forwarded and no reply is sent.
        this.flutterChannel = flutterChannel;
    }

    private final MethodChannel flutterChannel;

    // ==================== 生命周期方法 ====================

    /**
     * 初始化接收器，注册 BroadcastReceiver。
     *
     * @param context 用于获取 Application Context 的 Context
     */
    public final void initialize(Context context) {
        synchronized (this) {
            // Repeated calls do nothing until destroy resets the flag, so only one thread and one
            // registration exist per live instance.
            if (mInitialized) {
                return;
            }
            mContext = context.getApplicationContext();
            // Publishing here lets FairMemoryStaticReceiver forward broadcasts to this object.
            instance = this;

            // 创建专用 HandlerThread 处理广播
            HandlerThread handlerThread = new HandlerThread("FairMemoryReceiver");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());

            // 注册广播接收器
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    handleBroadcast(ctx, intent);
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ITGSA_ACTION_TRIM);
            filter.addAction(ITGSA_ACTION_KILL);

            // From API 33 on, a receiver for broadcasts sent by other apps must declare
            // RECEIVER_EXPORTED, or registration fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ 需要显式标记接收器导出状态
                mContext.registerReceiver(mReceiver, filter, null, mHandler, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter, null, mHandler);
            }

            mInitialized = true;
            Log.d(TAG, "FairMemoryReceiver initialized");
        }
    }

    /**
     * 释放资源，注销 BroadcastReceiver。
     */
    public final void destroy() {
        synchronized (this) {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // logged and teardown continues.
            if (mContext != null && mReceiver != null) {
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to unregister receiver", e);
                }
            }
            mReceiver = null;
            mContext = null;

            if (mHandler != null) {
                Looper looper = mHandler.getLooper();
                if (looper != null) {
                    // quitSafely lets broadcasts already queued finish, then ends the
                    // HandlerThread.
                    looper.quitSafely();
                }
            }
            mHandler = null;

            if (mRemote != null) {
                try {
                    // Stops binderDied from firing on an object that has already been torn down.
                    mRemote.unlinkToDeath(this, 0);
                } catch (Exception e) {
                    // ignore
                }
            }
            mRemote = null;
            mInitialized = false;
            // With instance cleared, the static receiver drops any later broadcasts.
            instance = null;
            Log.d(TAG, "FairMemoryReceiver destroyed");
        }
    }

    // ==================== 内部方法 ====================

    /** 处理收到的广播 */
    public final void handleBroadcast(Context context, Intent intent) {
        // Called on the HandlerThread by the dynamic receiver, and on the main thread by
        // FairMemoryStaticReceiver.
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ITGSA_ACTION_TRIM:
            case ITGSA_ACTION_KILL:
                // Both actions take one path, and TRIM versus KILL is carried by notifyType in the
                // bundle, not by the action string.
                handleTrimIntent(intent);
                break;
            default:
                // 忽略其他 action
                break;
        }
    }

    /** 解析 Intent 中的通知数据，转发给 Flutter 层 */
    private void handleTrimIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // Without the common bundle there is no id or callback to reply with, so the broadcast is
        // ignored.
        Bundle common = bundle.getBundle(BUNDLE_KEY_COMMON);
        if (common == null) {
            return;
        }

        // 解析通知数据
        int notifyType = common.getInt(KEY_NOTIFY_TYPE);
        // Bundle.getInt returns 0 for a missing key, so an absent type or id reaches Flutter and
        // the reply as 0.
        int notifyId = common.getInt(KEY_NOTIFY_ID);
        String reason = common.getString(KEY_REASON, "");
        String action = common.getString(KEY_ACTION, "");
        IBinder callback = common.getBinder(KEY_CALLBACK);

        // 解析内存数据
        Bundle extra = bundle.getBundle(BUNDLE_KEY_EXTRA);
        // A missing extra bundle sends all four memory figures as 0. For example, pss=120,
        // pssLimit=0, heapAlloc=0, heapCapacity=0 when only pss is present.
        int pss = extra != null ? extra.getInt(KEY_PSS) : 0;
        int pssLimit = extra != null ? extra.getInt(KEY_PSS_LIMIT) : 0;
        int heapAlloc = extra != null ? extra.getInt(KEY_HEAP_ALLOC) : 0;
        int heapCapacity = extra != null ? extra.getInt(KEY_HEAP_CAPACITY) : 0;

        Log.d(TAG, "Received trim intent: notifyType=" + notifyType
                + ", notifyId=" + notifyId
                + ", reason=" + reason
                + ", action=" + action);
        Log.d(TAG, "Memory info: pss=" + pss + ", pssLimit=" + pssLimit
                + ", heapAlloc=" + heapAlloc + ", heapCapacity=" + heapCapacity);

        // No callback means there is nowhere to reply, so Flutter is not called. Otherwise
        // checkRemote stores this binder unless one is already held.
        if (callback == null) {
            Log.w(TAG, "Callback binder not found in intent extras");
            return;
        }

        // 保存 remote 用于后续 reply
        checkRemote(callback);

        // 构建发送给 Flutter 的参数 Map
        Map args = MapFactory.mapOf(new KeyValue[] {
                new KeyValue(KEY_NOTIFY_TYPE, notifyType),
                new KeyValue(KEY_NOTIFY_ID, notifyId),
                new KeyValue(KEY_REASON, reason),
                new KeyValue(KEY_ACTION, action),
                new KeyValue(KEY_PSS, pss),
                new KeyValue(KEY_PSS_LIMIT, pssLimit),
                new KeyValue(KEY_HEAP_ALLOC, heapAlloc),
                new KeyValue(KEY_HEAP_CAPACITY, heapCapacity)});

        // 通过 MethodChannel 转发给 Flutter 层
        if (flutterChannel != null) {
            // invokeMethod must run on the platform main thread, so the call is posted there from
            // the handler thread. notifyType and notifyId are captured so the later reply names
            // this notification.
            new Handler(Looper.getMainLooper()).post(() ->
            flutterChannel.invokeMethod("onFairMemoryNotification", args, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    // Flutter 返回处理结果 Map，格式为 {"success": true/false}
                    Map<?, ?> resultMap = result instanceof Map ? (Map<?, ?>) result : null;
                    Object successObj = resultMap != null ? resultMap.get("success") : null;
                    // Only a Map whose "success" value is Boolean true gives RESULT_SUCCESS (0).
                    // For example, {"success": "true"}, a null result or a non-map all give
                    // RESULT_FAILED (1).
                    boolean success = successObj instanceof Boolean && (Boolean) successObj;
                    int resultCode = success ? RESULT_SUCCESS : RESULT_FAILED;

                    // 回复给 ITGSA
                    reply(notifyType, notifyId, resultCode, null);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Log.e(TAG, "Flutter error handling memory notification: "
                            + errorCode + " - " + errorMessage);
                    // A Flutter-side error is reported back as RESULT_FAILED.
                    reply(notifyType, notifyId, RESULT_FAILED, null);
                }

                @Override
                public void notImplemented() {
                    Log.w(TAG, "Flutter not implemented memory notification handler");
                    // No Dart handler registered gives RESULT_NOT_SUPPORTED (2).
                    reply(notifyType, notifyId, RESULT_NOT_SUPPORTED, null);
                }
            }));
        }
    }

    /**
     * 通过 IBinder 回复 ITGSA。
     * 事务格式：writeInt(notifyType), writeInt(notifyId), writeInt(result), writeBundle(extra)
     *
     * @param notifyType 通知类型（NOTIFY_TYPE_TRIM 或 NOTIFY_TYPE_KILL）
     * @param notifyId 通知 ID
     * @param result 处理结果（RESULT_SUCCESS / RESULT_FAILED / RESULT_NOT_SUPPORTED）
     * @param resultBundle 可选的结果 Bundle，传 null 则回复空 Bundle
     */
    public final void reply(int notifyType, int notifyId, int result, Bundle resultBundle) {
        synchronized (this) {
            // The reply goes to the stored binder, which is the first linked callback and not
            // necessarily the binder from the notification being answered.
            IBinder remote = mRemote;
            if (remote == null) {
                Log.w(TAG, "Cannot reply: remote binder is null");
                return;
            }

            // Both parcels come from the system pool and are recycled in finally, whether or not
            // the transaction succeeds.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // 按事务格式写入数据
                data.writeInt(notifyType);
                data.writeInt(notifyId);
                data.writeInt(result);
                // The receiver reads four fields in this order, so a null bundle is replaced with
                // an empty one to keep the layout fixed.
                data.writeBundle(resultBundle != null ? resultBundle : new Bundle());

                // 发送事务到远端 IBinder
                remote.transact(TRANSACTION_EXCEPTION_REPLY, data, reply, IBinder.FLAG_ONEWAY);

                // 检查是否有异常返回
                reply.readException();

                Log.d(TAG, "Reply sent: notifyType=" + notifyType
                        + ", notifyId=" + notifyId + ", result=" + result);
            } catch (Exception e) {
                // Transaction failures, such as a dead remote, are only logged. The notification
                // gets no reply and there is no retry.
                Log.e(TAG, "Reply failed", e);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * 线程安全地设置远程 IBinder 引用。
     *
     * @param binder 远程 IBinder（通常在处理通知时由 ITGSA 提供）
     * @return 注册死亡通知失败时返回 false，否则返回 true
     */
    private boolean checkRemote(IBinder binder) {
        synchronized (this) {
            // A binder is stored only when none is held, so callbacks from later notifications are
            // ignored while the first stays alive.
            if (mRemote == null) {
                try {
                    mRemote = binder;
                    if (binder != null) {
                        // linkToDeath throws if the binder has already died. The reference is then
                        // cleared so a later notification can supply a fresh one.
                        binder.linkToDeath(this, 0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to link death recipient", e);
                    mRemote = null;
                    return false;
                }
            }
            return true;
        }
    }

    /** 远程 IBinder 死亡回调，清理引用 */
    @Override
    public void binderDied() {
        synchronized (this) {
            // Clearing the dead binder lets the callback of the next notification become the reply
            // target.
            if (mRemote != null) {
                try {
                    mRemote.unlinkToDeath(this, 0);
                } catch (Exception e) {
                    // ignore
                }
            }
            mRemote = null;
        }
    }

    public static final class Companion {
        private Companion() {}

        /** 获取当前单例实例，若未初始化则返回 null */
        public final FairMemoryReceiver getInstance() {
            // Reads the volatile field, so a thread sees the latest value written by initialize or
            // destroy.
            return FairMemoryReceiver.instance;
        }
    }
}
