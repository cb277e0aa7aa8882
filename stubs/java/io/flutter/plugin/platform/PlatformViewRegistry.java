// Stands in for Flutter's platform-view registry and the engine part that shows the views: it
// keeps the factories by view type, and when Dart calls "create" {id, viewType, params} on the
// flutter/platform_views channel it builds the view (params: the creation arguments as bytes of
// the factory's codec) and adds it to the host's view group; "dispose" {id} takes it away again.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.ViewGroup;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {
    public static final String CHANNEL = "flutter/platform_views";

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final SparseArray<PlatformView> views = new SparseArray<>();
    private final ViewGroup container;

    public PlatformViewRegistry(ViewGroup container, BinaryMessenger messenger) {
        this.container = container;
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler(this::onMethodCall);
    }

    /** False when the view type already has a factory. */
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    public void disposeAll() {
        while (views.size() > 0) {
            dispose(views.keyAt(0));
        }
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("create".equals(call.method)) {
            int id = call.argument("id");
            String viewType = call.argument("viewType");
            PlatformViewFactory factory = factories.get(viewType);
            if (factory == null) {
                result.error("error", "No factory for view type " + viewType, null);
            } else if (views.get(id) != null) {
                result.error("error", "A view with id " + id + " exists", null);
            } else {
                byte[] params = call.argument("params");
                Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(ByteBuffer.wrap(params));
                PlatformView view = factory.create(container.getContext(), id, args);
                views.put(id, view);
                container.addView(view.getView());
                result.success(id);
            }
        } else if ("dispose".equals(call.method)) {
            dispose(call.<Integer>argument("id"));
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private void dispose(int id) {
        PlatformView view = views.get(id);
        if (view != null) {
            views.remove(id);
            container.removeView(view.getView());
            view.dispose();
        }
    }
}
