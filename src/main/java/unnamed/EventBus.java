package unnamed;

/** Finishes messages made of text and values. */
public final class EventBus {
    private EventBus() {
    }

    public static String concat(int value, String message) {
        return message + value;
    }

    public static String finish(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
