/*
 * Abstract unit of work whose subclasses supply the behaviour in run().
 */
package unnamed;

public abstract class Action {
    public abstract void run();
}
