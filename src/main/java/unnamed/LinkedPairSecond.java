package unnamed;

/** The second half of a LinkedPair. */
public interface LinkedPairSecond {
}
