package unnamed;

/**
 * In long-packet mode the next packet goes out without waiting for a reply; when none comes within
 * the packet timeout (3 s when unset), the stage is retried (kind 1).
 */
public final class LongPacketTimer extends Thread {
    public final AirohaFotaManager manager;
    public final int kind;

    public LongPacketTimer(AirohaFotaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        int timeout = this.manager.getPacketTimeout();
        try {
            Thread.sleep(timeout > 0 ? timeout : 3000);
        } catch (InterruptedException e) {
            return;
        }
        this.manager.retryAction();
    }
}
