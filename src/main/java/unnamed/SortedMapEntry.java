/*
 * Map entry with a comparable key. Entries sort by key, and an entry counts as equal to any
 * Map.Entry with equal key and value. Changing the value through setValue first asks the owner to
 * confirm it may be changed.
 */
package unnamed;

import java.util.Map;

public final class SortedMapEntry implements Map.Entry, Comparable {
   public final SortedMapOwner owner;
   public final Comparable key;
   public Object value;

   public SortedMapEntry(final SortedMapOwner owner, final Comparable key, final Object value) {
      this.owner = owner;
      this.key   = key;
      this.value = value;
   }

   public final int compareTo(final Object obj) {
      // The argument must be a SortedMapEntry, or the cast throws ClassCastException. A null key
      // on this entry throws NullPointerException.
      final Comparable key = ((SortedMapEntry)obj).key;
      return this.key.compareTo(key);
   }

   public final boolean equals(final Object o) {
      if(o == this) return true;
      if(o instanceof Map.Entry) {
         final Map.Entry entry = (Map.Entry)o;
         final Object key = entry.getKey();
         if(this.key == null ? key == null : this.key.equals(key)) {
            final Object value = entry.getValue();
            if(this.value == null ? value == null : this.value.equals(value))
               return true;
         }
      }
      return false;
   }

   public final Object getKey() {
      return this.key;
   }

   public final Object getValue() {
      return this.value;
   }

   public final int hashCode() {
      // XOR of the key and value hashes, with null counting as 0. An entry with a null key and a
      // null value hashes to 0.
      return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
   }

   public final Object setValue(final Object value) {
      // checkMutable runs before any assignment, so if it throws, the entry keeps its old value.
      this.owner.checkMutable();
      final Object prev = this.value;
      this.value = value;
      return prev;
   }

   public final String toString() {
      return StringUtil.concat(String.valueOf(this.key), "=", String.valueOf(this.value));
   }
}
