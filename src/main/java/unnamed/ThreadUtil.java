package unnamed;

/** Pauses the calling thread; an interrupt ends the pause early and stays set on the thread. */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
