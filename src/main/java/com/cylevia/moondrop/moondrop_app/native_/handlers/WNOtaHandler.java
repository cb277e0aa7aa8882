/*
 * Bridges firmware OTA between a Flutter method channel and a WNOtaManager. Calls named startWNOta
 * and releaseWNOta arrive through handleMethod. A start checks the address and file, disconnects
 * the Gaia connection, rebuilds the manager if it was released, and then starts the update. A
 * release detaches this handler and frees the manager. Progress reports come back through
 * onOtaProgress, which maps the numeric state to a name and sends the shared map to Flutter as a
 * syncWNOTA message.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.util.Log;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.cylevia.moondrop.moondrop_app.native_.WNOtaManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.WnOtaHandlerProgressCallback;

public final class WNOtaHandler implements MethodHandler, WNOtaManager.SppOtaDataReceiveListener {
    private static final String TAG = "WNOtaHandler";
    
    @NotNull
    private final Context context;
    
    @NotNull
    private final MethodChannel channel;
    
    /**
     * Null only after a release; the start path rebuilds it before using it.
     */
    @Nullable
    private WNOtaManager otaManager;

    /**
     * One map is reused for every syncWNOTA message, and each report overwrites the same three
     * keys, so Flutter sees state, progress and errorDescription in that insertion order.
     */
    @NotNull
    private Map<String, Object> wnOTAMap = new LinkedHashMap();

    public WNOtaHandler(@NotNull Context context, @NotNull MethodChannel channel) {
        super();
        this.context = context;
        this.channel = channel;
        
        // 初始化WNOtaManager
        createOtaManager();
    }

    /** Builds the manager and joins its listener and progress callback; a start after a release builds it again. */
    private void createOtaManager() {
        this.otaManager = new WNOtaManager(this.context);
        this.otaManager.addOtaDataReceiveListener(this);
        
        // 设置OTA进度回调
        this.otaManager.setProgressCallback(new WnOtaHandlerProgressCallback(this, 3));
    }

    /**
     * Converts a numeric state into the name Flutter expects and sends it with the progress.
     * States 1 and 5 both map to READY, and 4 or any unknown value maps to ERROR. For example,
     * progress 42 with state 0 sends state PROGRESS and progress 42. Returns Unit.INSTANCE so it
     * can serve as a Kotlin function body.
     */
    private static final Unit handleOtaProgress(WNOtaHandler this$0, int progress, int state, String errorDescription) {
        String stateStr;
        switch (state) {
            case 0:
                stateStr = "PROGRESS";
                break;
            case 1:
                stateStr = "READY";
                break;
            case 2:
                stateStr = "START";
                break;
            case 3:
                stateStr = "FINISH";
                break;
            case 4:
                stateStr = "ERROR";
                break;
            case 5:
                stateStr = "READY";
                break;
            default:
                stateStr = "ERROR";
                break;
        }
        
        this$0.wnOTAMap.put("state", stateStr);
        this$0.wnOTAMap.put("progress", progress);
        this$0.wnOTAMap.put("errorDescription", errorDescription);
        this$0.channel.invokeMethod("syncWNOTA", this$0.wnOTAMap);
        return Unit.INSTANCE;
    }

    // 供进度回调调用的入口
    public static Unit onOtaProgress(WNOtaHandler this$0, int progress, int state, String errorDescription) {
        return handleOtaProgress(this$0, progress, state, errorDescription);
    }

    /**
     * Returns true when the method is handled here and false otherwise, leaving the call to other
     * code; a release always answers success with null.
     */
    @Override
    public boolean handleMethod(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "startWNOta")) {
            handleStartWNOta(call, result);
            return true;
        } else if (Intrinsics.areEqual(method, "releaseWNOta")) {
            handleReleaseWNOta();
            result.success(null);
            return true;
        }
        return false;
    }

    /*
        开启 OTA升级 ,先断开Gaia连接
     */
    private void handleStartWNOta(MethodCall call, MethodChannel.Result result) {
        // The checks run in this order: address, path, existence, non-zero length, readability.
        // The first failure replies with its own error code and returns before any disconnect or
        // OTA step.
        String address = (String) call.argument("address");
        String filePath = (String) call.argument("filePath");
        
        Log.d(TAG, "handleStartWNOta: address=" + address + ", filePath=" + filePath);
        
        // 参数验证
        if (address == null || address.length() == 0) {
            Log.e(TAG, "handleStartWNOta: 蓝牙地址为空");
            result.error("INVALID_ARGUMENT", "蓝牙地址不能为空", null);
            return;
        }
        
        if (filePath == null || filePath.length() == 0) {
            Log.e(TAG, "handleStartWNOta: 文件路径为空");
            result.error("INVALID_ARGUMENT", "文件路径不能为空", null);
            return;
        }
        
        // 验证文件
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.e(TAG, "handleStartWNOta: 文件不存在: " + filePath);
                result.error("FILE_NOT_FOUND", "文件不存在: " + filePath, null);
                return;
            }
            if (file.length() == 0) {
                Log.e(TAG, "handleStartWNOta: 文件为空: " + filePath);
                result.error("INVALID_FILE", "文件为空: " + filePath, null);
                return;
            }
            if (!file.canRead()) {
                Log.e(TAG, "handleStartWNOta: 文件无法读取: " + filePath);
                result.error("FILE_READ_ERROR", "文件无法读取: " + filePath, null);
                return;
            }
            Log.d(TAG, "handleStartWNOta: 文件验证通过, size=" + file.length());
        } catch (Exception e) {
            Log.e(TAG, "handleStartWNOta: 文件验证失败", e);
            result.error("FILE_ERROR", "文件验证失败: " + e.getMessage(), null);
            return;
        }
        
        // 断开Gaia服务连接
        try {
            // A failed disconnect or an interrupted pause is only logged, and the update still
            // starts.
            GaiaClientApplication.getInstance().connectionRepository.disconnect(this.context);
            Log.d(TAG, "handleStartWNOta: 已断开Gaia连接");
            // 等待连接断开
            Thread.sleep(500);
        } catch (Exception e) {
            Log.w(TAG, "handleStartWNOta: 断开Gaia连接失败", e);
        }
        
        // After releaseWNOta the manager is null, so a new one with its listener and progress
        // callback is built here.
        if (this.otaManager == null) {
            createOtaManager();
        }
        try {
            if (this.otaManager != null) {
                this.otaManager.startOta(address, filePath);
            }
            // Success only means startOta returned without throwing; progress is reported
            // separately through onOtaProgress.
            result.success(null);
            Log.d(TAG, "handleStartWNOta: OTA升级已启动");
        } catch (Exception e) {
            Log.e(TAG, "handleStartWNOta: 启动OTA失败", e);
            result.error("OTA_START_ERROR", "启动OTA失败: " + e.getMessage(), null);
        }
    }

    /*
        关闭 OTA升级
     */
    private void handleReleaseWNOta() {
        Log.d(TAG, "handleReleaseWNOta: 释放OTA资源");
        if (this.otaManager != null) {
            // The listener is detached before release(); afterwards otaManager is null, so a
            // second release does nothing, and the next start builds a new manager.
            this.otaManager.removeOtaDataReceiveListener(this);
        }
        if (this.otaManager != null) {
            this.otaManager.release();
        }
        this.otaManager = null;
    }

    /**
     * Only logs the status and progress; nothing from here reaches Flutter.
     */
    @Override
    public void onOtaDateReceive(double progress, int status) {
        // 这里是接收到的OTA进度数据，与Flutter期望的格式不同
        // Flutter期望: state(String), progress(int), errorDescription(String)
        Log.i(TAG, status + " ====update status, progress=" + progress);
        // 注意：主要的OTA进度回调通过 setProgressCallback 处理
    }

    /**
     * Lets the owner free the manager, the same as a releaseWNOta call but without a reply.
     */
    public final void release() {
        handleReleaseWNOta();
    }
}
