package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The keep-alive of a FOTA run waiting to be applied: the agent's version is asked every 9 s, and
 * M counts the asks no reply has answered yet.
 */
public final class PingStage {
    public static final int RACE_ID = 0x1C07;
    public static final int MAX_UNANSWERED = 3;
    public static final AtomicInteger M = new AtomicInteger();

    private PingStage() {
    }
}
