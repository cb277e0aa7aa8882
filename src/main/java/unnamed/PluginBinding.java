package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** What an engine hands its plugins (FlutterPluginBinding's role). */
public final class PluginBinding {
    public final BinaryMessenger messenger;
    public final PlatformViewRegistry platformViewRegistry;

    public PluginBinding(BinaryMessenger messenger, PlatformViewRegistry platformViewRegistry) {
        this.messenger = messenger;
        this.platformViewRegistry = platformViewRegistry;
    }
}
