package unnamed;

/** The same as EnumEntries.a. */
public final class EntriesFactory {
    private EntriesFactory() {
    }

    public static CompactList create(Enum[] entries) {
        return EnumEntries.a(entries);
    }
}
