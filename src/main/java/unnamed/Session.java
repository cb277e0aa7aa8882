package unnamed;

/** A session that SessionListener hears open and close. */
public interface Session {
}
