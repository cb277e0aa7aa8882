// Stands in for Flutter's EventChannel (io.flutter.plugin.common); the app uses only its event sink.
package io.flutter.plugin.common;

public final class EventChannel {
    private EventChannel() {
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
