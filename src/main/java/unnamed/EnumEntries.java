package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/** The read-only list of an enum's constants, in declaration order. */
public interface EnumEntries extends CompactList {

    static EnumEntries of(Enum[] entries) {
        return new EntryList(kotlin.enums.EnumEntriesKt.enumEntries(entries));
    }

    static EnumEntries entriesOf(Enum[] entries) {
        return of(entries);
    }

    final class EntryList extends AbstractList implements EnumEntries, RandomAccess {
        private final List entries;

        EntryList(List entries) {
            this.entries = entries;
        }

        @Override
        public Object get(int index) {
            return entries.get(index);
        }

        @Override
        public int size() {
            return entries.size();
        }
    }
}
