package com.cylevia.moondrop.moondrop_app.native_;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.obdelix.conexantusbtypec.svcimpl.SvcModClient;
import com.obdelix.libcnxtservice.CoreService;
import com.obdelix.libcnxtservice.ServiceUtils;

/**
 * Obdelix 服务生命周期宿主，负责管理与 Obdelix 设备服务的绑定和初始化
 *
 * <p><strong>职责：</strong></p>
 * <ul>
 *   <li>初始化 Obdelix SvcModClient 客户端</li>
 *   <li>添加设备插拔和权限监听器</li>
 *   <li>处理服务连接和断开生命周期</li>
 *   <li>检测 USB 设备</li>
 * </ul>
 *
 * @see CoreService
 * @see SvcModClient
 */
public final class ObdelixServiceLifecycleHost {

    /**
     * 伴生对象（Java 侧对应：静态内部类）
     */
    public static final class Companion {
        private Companion() {}
    }

    public static final Companion Companion = new Companion();

    /**
     * 应用上下文，用于初始化 SDK
     */
    private final Context context;

    /**
     * 设备插拔监听器，处理 USB 设备接入和移除事件
     */
    private final SvcModClient.DevicePlugListener plugListener;

    /**
     * 权限监听器，处理 USB 设备权限请求和授权状态
     */
    private final SvcModClient.DevicePermissionListener permissionListener;

    /**
     * 构造函数
     *
     * @param context            应用上下文
     * @param plugListener       插拔监听器回调。USB 设备接入/移除时调用。
     * @param permissionListener 权限监听器回调。USB 权限状态变化时调用。
     */
    public ObdelixServiceLifecycleHost(
            Context context,
            SvcModClient.DevicePlugListener plugListener,
            SvcModClient.DevicePermissionListener permissionListener
    ) {
        this.context = context;
        this.plugListener = plugListener;
        this.permissionListener = permissionListener;
    }

    private static final String TAG = "ObdelixServiceHost";
    /**
     * 服务连接成功时调用
     *
     * <p>执行操作：
     * <ul>
     *   <li>设置服务实例</li>
     *   <li>初始化 SvcModClient</li>
     *   <li>注册插拔和权限监听器</li>
     *   <li>强制检测已连接的 USB 设备</li>
     * </ul>
     *
     * @param binder 服务绑定对象，应为 {@link CoreService.ServiceBinder} 实例
     */
    public void onConnected(IBinder binder) {
        // 设置 ServiceUtils 的静态服务引用
        if (binder instanceof CoreService.ServiceBinder) {
            CoreService.ServiceBinder serviceBinder = (CoreService.ServiceBinder) binder;
            // Only a CoreService.ServiceBinder sets the shared service; any other binder leaves
            // ServiceUtils.sService as it was, but the client is still initialized below.
            ServiceUtils.sService = serviceBinder.getService();
        }

        // try/catch 包裹初始化流程：捕获异常并写入日志
        try {
            // 初始化 SvcModClient 单例
            SvcModClient.initClient(context);

            // 添加插拔监听器
            SvcModClient client1 = SvcModClient.get();
            // A null from SvcModClient.get() skips this step without an error.
            if (client1 != null) {
                client1.addDevicePlugListener(plugListener);
            }

            // 添加权限监听器
            SvcModClient client2 = SvcModClient.get();
            if (client2 != null) {
                client2.addDevicePermissionListener(permissionListener);
            }

            // 强制检测已连接的 USB 设备
            SvcModClient client3 = SvcModClient.get();
            if (client3 != null) {
                // Runs after both listeners are registered; moving it earlier could let detection
                // results arrive before the listeners are present.
                client3.forceDetectUSBDevice();
            }

        } catch (Exception exception) {
            // Any exception skips the remaining steps; it is only logged, not rethrown, so
            // onConnected returns normally.
            Log.e(TAG, "Failed to initialize Obdelix service client", exception);
        }
    }

    /**
     * 服务断开连接时调用
     *
     * <p>清理操作：清除 ServiceUtils 的服务引用</p>
     */
    public void onDisconnected() {
        // Only the static reference is cleared; this method does not remove the listeners added in
        // onConnected.
        ServiceUtils.sService = null;
    }
}
