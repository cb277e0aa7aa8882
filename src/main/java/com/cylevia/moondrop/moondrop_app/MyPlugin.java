/*
 * Engine plugin that MainActivity adds during engine configuration; when attached it registers a
 * platform view factory under the custom_platform_view type name. Detaching only null-checks the
 * binding and leaves the registration in place.
 */
package com.cylevia.moondrop.moondrop_app;

import io.flutter.plugin.common.BinaryMessenger;

import unnamed.SyntheticMarker;
import unnamed.PluginBinding;
import unnamed.EnginePlugin;

public final class MyPlugin implements EnginePlugin {
    public static final Companion Companion;

    public static final class Companion {
        public Companion(SyntheticMarker syntheticMarker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        Companion = new Companion(null);
    }

    @Override // unnamed.EnginePlugin
    public void onAttachedToEngine(PluginBinding binding) {
        binding.getClass();
        BinaryMessenger binaryMessenger = binding.messenger;
        binaryMessenger.getClass();
        // The factory receives the engine's binary messenger, which getClass above has already
        // checked to be non-null.
        binding.platformViewRegistry.registerViewFactory("plugins.flutter.io/custom_platform_view", new FlutterGraphViewFactory(binaryMessenger));
    }

    @Override // unnamed.EnginePlugin
    public void onDetachedFromEngine(PluginBinding binding) {
        binding.getClass();
    }
}
