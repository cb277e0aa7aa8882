/*
 * Runnable that does one of two things for a buffer provider, chosen by type. Type 0 passes the
 * provider's current state to the callback. Any other type acquires a buffer, but only while the
 * provider is ACTIVE. The new buffer comes from the provider's config and is checked. It is then
 * offered through a mode 0 BufferListener to the callback's optional ready listener, recorded in
 * the provider's buffers list, and given a mode 1 BufferListener bounded by the config timeout. In
 * any other state the callback receives an IllegalStateException and no buffer is created.
 */
package unnamed;

public final class BufferProviderTask implements Runnable {
    public final int type;
    public final BufferInput provider;
    public final BufferCallback callback;

    public BufferProviderTask(BufferInput provider, BufferCallback callback, int type) {
        this.type = type;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // 0 reports the current state, anything else acquires a buffer
        switch (this.type) {
        default: {
            BufferConfig config = this.provider.config;
            ListenableState pipeline = this.provider.state;
            if (pipeline == ListenableState.ACTIVE) {
                ListenableResult buffer = config.createBuffer();
                Validation.checkReady(true, buffer, this.callback, ExecutorSource.get());
                BufferListener governor = new BufferListener(this.provider, buffer, 0);
                ExecutorSource callbackE = ExecutorSource.get();
                BufferReadyListener readyListener = this.callback.readyListener;
                // The ready listener may be absent; the buffer is still recorded and listened to
                // in that case.
                if (readyListener != null) {
                    readyListener.onResult(governor, callbackE);
                }
                this.provider.buffers.add(buffer);
                buffer.addListener(new BufferListener(this.provider, buffer, 1), config.timeout);
            } else if (pipeline == ListenableState.INACTIVE) {
                this.callback.onError(new IllegalStateException("BufferProvider is not active."));
            } else {
                // Reached for every state other than ACTIVE and INACTIVE, including a null state,
                // which prints as "null".
                this.callback.onError(new IllegalStateException("Unknown state: " + this.provider.state));
            }
            return;
        }
        case 0: {
            this.callback.onResult(this.provider.state);
            return;
        }
        }
    }
}
