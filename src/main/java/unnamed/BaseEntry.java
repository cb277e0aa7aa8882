package unnamed;

/** An entry of two references and an int (AbstractEntry). */
public abstract class BaseEntry {
    public Object first;
    public Object second;
    public int value;

    public BaseEntry(Object first, Object second, int value) {
        this.first = first;
        this.second = second;
        this.value = value;
    }
}
