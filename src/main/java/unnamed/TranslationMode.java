/*
 * Enum of translation modes carrying numbers 0 and 1.
 */
package unnamed;

public enum TranslationMode implements NumberedEnum {

    UNKNOWN(0),

    TRANSLATE(1);

    private final int value;

    TranslationMode(int value) {
        this.value = value;
    }

    public static TranslationMode fromValue(int value) {
        // A linear search over values(); any unmatched number, such as 7, gives UNKNOWN rather
        // than throwing.
        for (TranslationMode direction : values()) {
            if (direction.value == value) return direction;
        }
        return UNKNOWN;
    }

    @Override
    public final int getNumber() {
        return value;
    }
}
