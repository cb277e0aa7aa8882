package unnamed;

/**
 * Interface for listening to SPV status changes.
 */
public interface SpvStatusListener {
    /**
     * Called when the SPV status changes.
     * @param status The new SPV status.
     */
    void onSpvStatusChanged(int status);
}
