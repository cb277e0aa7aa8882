package unnamed;

/** The configuration of a service (ServiceBundle). */
public interface ServiceConfig {
}
