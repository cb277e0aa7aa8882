package io.flutter.plugins;

import unnamed.FlutterEngineHandle;

/**
 * Registers the app's Flutter plugins with an engine. None of the plugins whose pieces the app
 * carries has its plugin class here, so there is nothing to register; MainActivity adds its own
 * MyPlugin itself.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngineHandle engine) {
    }
}
