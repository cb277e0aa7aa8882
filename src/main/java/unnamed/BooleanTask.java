package unnamed;

/** Applies a flag the device reported; kind 5: whether the OTA manager may send the next packet once one is written. */
public final class BooleanTask implements Runnable {
    public final int kind;
    public final OtaManager manager;
    public final boolean value;

    public BooleanTask(int kind, OtaManager manager, boolean value) {
        this.kind = kind;
        this.manager = manager;
        this.value = value;
    }

    @Override
    public void run() {
        if (this.kind == 5) {
            this.manager.isFinished = this.value;
        }
    }
}
