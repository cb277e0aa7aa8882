package com.cylevia.moondrop.moondrop_app.native_;

import com.cylevia.moondrop.moondrop_app.native_.handlers.MethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * 原生方法调用分发器，负责将 Flutter 方法调用分发到注册的处理器
 *
 * <p>采用责任链模式，按注册顺序依次尝试每个处理器，
 * 直到找到能够处理该方法的处理器为止。</p>
 *
 * @see MethodHandler
 */
public final class NativeMethodDispatcher {

    /**
     * 注册的处理器列表，按顺序遍历尝试
     */
    private final List<MethodHandler> handlers;

    /**
     * 构造函数
     *
     * @param handlers 要注册的 {@link MethodHandler} 列表
     */
    @SuppressWarnings("unchecked")
    public NativeMethodDispatcher(
            List<? extends MethodHandler> handlers
    ) {
        // The list is only iterated here, never written to, so viewing it as List<MethodHandler>
        // cannot let a wrong element type in.
        this.handlers = (List<MethodHandler>) handlers;
    }

    /**
     * 分发方法调用到合适的处理器
     *
     * <p>按注册顺序遍历处理器，第一个返回 {@code true} 的处理器将处理该调用。
     * 如果没有处理器能处理该方法，则返回 {@code false}。</p>
     *
     * @param call   Flutter 方法调用对象
     * @param result 方法调用结果回调
     * @return {@code true} 表示有处理器成功处理了该方法，{@code false} 表示无处理器能处理
     */
    public boolean dispatch(
            MethodCall call,
            MethodChannel.Result result
    ) {
        // 短路返回：首个处理成功的处理器即结束遍历
        for (MethodHandler handler : handlers) {
            // Registration order matters: the first handler returning true wins, and later
            // handlers never see the call.
            if (handler.handleMethod(call, result)) {
                return true;
            }
        }
        // Also returned for an empty handler list. result is not touched here, so the caller must
        // answer it when false comes back.
        return false;
    }
}
