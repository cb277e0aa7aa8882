package unnamed;

/** A bound tabs service (ServiceBinding). */
public interface CustomTabsServiceInterface {
}
