// Stands in for Flutter's PlatformView (io.flutter.plugin.platform): an Android view that Dart shows.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
