package unnamed;

/** After the agent finished first (kind 1): the states are asked again and the partner's transfer goes on. */
public final class RoleSwitchTask implements Runnable {
    public final AirohaFotaManager manager;
    public final int kind;

    public RoleSwitchTask(AirohaFotaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.manager.queryAfterConnected();
    }
}
