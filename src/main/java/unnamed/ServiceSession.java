package unnamed;

/** The session of a service (ServiceBundle). */
public interface ServiceSession {
}
