package unnamed;

/** Base of the tasks (TimedTask). */
public abstract class TaskBase {
}
