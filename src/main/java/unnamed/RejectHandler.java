package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names the threads of the transmitter's executor (kind 1). */
public final class RejectHandler implements ThreadFactory {
    public final int kind;

    public RejectHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "UsbMessageTransmitter");
    }
}
