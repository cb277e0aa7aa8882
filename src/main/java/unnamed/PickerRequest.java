package unnamed;

/** A photo picker request: the most items the caller wants, or null. */
public final class PickerRequest {
    public Long maxItems;
}
