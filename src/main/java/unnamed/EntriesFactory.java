package unnamed;

/** The same as EnumEntries.of. */
public final class EntriesFactory {
    private EntriesFactory() {
    }

    public static CompactList create(Enum[] entries) {
        return EnumEntries.of(entries);
    }
}
