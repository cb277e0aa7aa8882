package unnamed;

/** The same as EnumEntries.of, under the names some enums call. */
public final class EnumEntriesFactory {
    private EnumEntriesFactory() {
    }

    public static EnumEntries of(Enum[] entries) {
        return EnumEntries.of(entries);
    }

    public static EnumEntries enumEntries(Enum[] entries) {
        return EnumEntries.of(entries);
    }
}
