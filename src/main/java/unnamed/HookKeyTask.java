package unnamed;

import com.obdelix.libcnxtservice.service.FreemanSession;

/**
 * Runs a headset hook key (answer or hang up) for a session, off the thread that reported it.
 */
public final class HookKeyTask implements Runnable {

    public final FreemanSession session;

    public final int code;

    public final int type;

    public HookKeyTask(FreemanSession session, int code, int type) {
        this.session = session;
        this.code = code;
        this.type = type;
    }

    @Override
    public final void run() {
        FreemanSession.dispatchHookKey(session, code);
    }
}
