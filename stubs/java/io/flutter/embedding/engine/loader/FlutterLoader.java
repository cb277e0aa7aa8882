// Stands in for Flutter's FlutterLoader (io.flutter.embedding.engine.loader): where a Flutter
// asset lies among the app's Android assets (the Dart side's assets sit under flutter_assets/).
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
