package unnamed;

/** A task that a TaskOwner resolves. */
public interface TaskSource {
}
