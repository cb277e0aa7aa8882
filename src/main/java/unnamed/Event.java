package unnamed;

/** An event handed to Listener3. */
public interface Event {
}
