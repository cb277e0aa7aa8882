/*
 * Implements Flutter's BinaryMessenger by forwarding every call to the wrapped delegate, which
 * receives the three-argument forms. The shorter overloads of send and setMessageHandler fill the
 * missing reply or task queue with null, while buffering control and task queue creation pass
 * straight through.
 */
package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;

public final class BinaryMessengerDelegate implements BinaryMessenger {
    /**
     * Set once in the constructor; every method here reads it and none replaces it.
     */
    public final yu0 delegate;

    public BinaryMessengerDelegate(yu0 delegate) {
        this.delegate = delegate;
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void disableBufferingIncomingMessages() {
        this.delegate.disableBufferingIncomingMessages();
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void enableBufferingIncomingMessages() {
        this.delegate.enableBufferingIncomingMessages();
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final BinaryMessenger.TaskQueue makeBackgroundTaskQueue(BinaryMessenger.TaskQueueOptions taskQueueOptions) {
        return this.delegate.makeBackgroundTaskQueue(taskQueueOptions);
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void send(String str, ByteBuffer byteBuffer) {
        // There is no reply callback, so the delegate is given null for it.
        this.delegate.send(str, byteBuffer, null);
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void setMessageHandler(String str, BinaryMessenger.BinaryMessageHandler binaryMessageHandler) {
        // Without a task queue argument, null is passed as the queue.
        this.delegate.setMessageHandler(str, binaryMessageHandler, null);
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void send(String str, ByteBuffer byteBuffer, BinaryMessenger.BinaryReply binaryReply) {
        this.delegate.send(str, byteBuffer, binaryReply);
    }

    @Override // io.flutter.plugin.common.BinaryMessenger
    public final void setMessageHandler(String str, BinaryMessenger.BinaryMessageHandler binaryMessageHandler, BinaryMessenger.TaskQueue taskQueue) {
        this.delegate.setMessageHandler(str, binaryMessageHandler, taskQueue);
    }
}
