package unnamed;

/** A task that ActionRunnable runs. */
public interface Task {
    void execute();
}
