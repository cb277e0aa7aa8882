package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The plugins of one engine: each is attached when added and detached when the engine goes. */
public final class EnginePluginRegistry {
    private final PluginBinding binding;
    private final List<EnginePlugin> plugins = new ArrayList<>();

    public EnginePluginRegistry(PluginBinding binding) {
        this.binding = binding;
    }

    public void add(EnginePlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void removeAll() {
        for (EnginePlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
