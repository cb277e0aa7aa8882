package unnamed;

/** Base of a context element found by its key: Key is the key that all of one kind share. */
public abstract class KeyedContextBase {
    public static final Object Key = new Object();
}
