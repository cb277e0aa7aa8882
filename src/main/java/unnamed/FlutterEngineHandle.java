package unnamed;

import android.view.ViewGroup;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * One Flutter engine (FlutterEngine's role). Here the Dart side is the in-memory DartMessenger's
 * Dart end, and platform views go into the host's view group.
 */
public final class FlutterEngineHandle {
    public final ShellArgs shellArgs;
    public final EngineExecutor executor;
    private final PlatformViewRegistry platformViewRegistry;
    public final EnginePluginRegistry plugins;

    public FlutterEngineHandle(ViewGroup container, ShellArgs shellArgs) {
        this.shellArgs = shellArgs;
        this.executor = new EngineExecutor(new DartMessenger());
        this.platformViewRegistry = new PlatformViewRegistry(container, executor);
        this.plugins = new EnginePluginRegistry(new PluginBinding(executor, platformViewRegistry));
    }

    public void destroy() {
        plugins.removeAll();
        platformViewRegistry.disposeAll();
    }
}
