/*
 * Connects a Flutter event channel to an EventSinkProxy: listening stores the channel's sink in
 * the proxy, and cancelling sets it back to null, so the proxy holds a sink between listen and
 * cancel.
 */
package unnamed;

import io.flutter.plugin.common.EventChannel;

public final class EventStreamHandler implements EventChannel.StreamHandler {
    public final EventSinkProxy proxy;

    public EventStreamHandler(EventSinkProxy eventSinkProxy) {
        this.proxy = eventSinkProxy;
    }

    @Override
    public final void onCancel(Object obj) {
        this.proxy.eventSink = null;
    }

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        this.proxy.eventSink = eventSink;
    }
}
