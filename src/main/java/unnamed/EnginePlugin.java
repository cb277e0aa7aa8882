package unnamed;

/** A plugin added to an engine (FlutterPlugin's role). */
public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
