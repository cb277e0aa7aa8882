package unnamed;

/** An event with its status code (Listener3 receives them). */
public class Event {
    public final int statusCode;

    public Event(int statusCode) {
        this.statusCode = statusCode;
    }
}
