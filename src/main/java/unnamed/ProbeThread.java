package unnamed;

/** A thread that runs the supplier's block (Kotlin's thread {}). */
public final class ProbeThread extends Thread {
    private final ResultSupplier block;

    public ProbeThread(ResultSupplier block, int kind) {
        this.block = block;
    }

    @Override
    public void run() {
        block.invoke();
    }
}
