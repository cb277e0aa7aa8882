package unnamed;

import java.util.List;

/**
 * What follows the agent's FOTA state (kind 1): during a commit, 0x0101 is success and anything
 * else COMMIT_FAIL; otherwise the transfer starts.
 */
public final class HandleStateTask implements Runnable {
    public final AirohaFotaManager manager;
    public final int state;
    public final int kind;

    public HandleStateTask(AirohaFotaManager manager, int state, int kind) {
        this.manager = manager;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!this.manager.doingCommit) {
            this.manager.notifyDualAction(FotaAction.StartFota);
            return;
        }
        this.manager.doingCommit = false;
        if (this.state != 0x0101) {
            this.manager.notifyError(FotaResult.COMMIT_FAIL);
            return;
        }
        for (FotaListener listener : (List<FotaListener>) this.manager.listeners) {
            if (listener != null) {
                listener.onCommitted();
            }
        }
    }
}
