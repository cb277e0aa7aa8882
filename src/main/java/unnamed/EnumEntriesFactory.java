package unnamed;

/** The same as EnumEntries.a, under the names some enums call. */
public final class EnumEntriesFactory {
    private EnumEntriesFactory() {
    }

    public static EnumEntries of(Enum[] entries) {
        return EnumEntries.a(entries);
    }

    public static EnumEntries enumEntries(Enum[] entries) {
        return EnumEntries.a(entries);
    }
}
