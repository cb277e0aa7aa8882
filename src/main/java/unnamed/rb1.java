package unnamed;

/** WNOtaManager's progress callback: progress in percent, a state code and an error text. */
public interface rb1 {
    Object a(int progress, int state, String errorDescription);
}
