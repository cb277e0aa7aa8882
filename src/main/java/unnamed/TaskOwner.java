package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Resolves the tasks that DeferredTask runs and keeps their results. */
public abstract class TaskOwner {
    public final List results = new ArrayList();

    public abstract DeferredResult resolve(TaskSource task);
}
