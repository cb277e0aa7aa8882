package unnamed;

/** A countdown that CounterRunnable steps: complete runs when count reaches 0. */
public abstract class CountedTarget {
    public int count;

    public abstract void complete(Object argument);
}
