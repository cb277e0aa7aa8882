/*
 * Map on BaseArrayMap's index-based storage that adds entry, key and values views and bulk
 * operations built on containsKey, remove, keyAt, removeAt and put. Each view is created on first
 * request and cached, so later calls return the same object tied to this map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map on top of BaseArrayMap that also provides the Map collection views.
 */
public class IndexedArrayMap extends BaseArrayMap implements Map {

   public EntrySetView entrySetCache;
   public KeySetView keySetCache;
   public ValuesView valuesCollection;

   @Override
   public final Set entrySet() {
      EntrySetView entrySet = this.entrySetCache;
      if (entrySet == null) {
         entrySet = new EntrySetView(0, this);
         this.entrySetCache = entrySet;
      }
      return entrySet;
   }

   /**
    * Checks each element as a key, not as an entry, and returns true for an empty collection.
    */
   public final boolean containsAll(Collection elements) {
      for (Object key : elements) {
         if (!super.containsKey(key)) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final Set keySet() {
      KeySetView keys = this.keySetCache;
      if (keys == null) {
         keys = new KeySetView(this);
         this.keySetCache = keys;
      }
      return keys;
   }

   /**
    * Absent or repeated keys leave the size unchanged, so the result is true only when at least
    * one entry was actually removed.
    */
   public final boolean removeAll(Collection elements) {
      int originalSize = this.size;
      for (Object key : elements) {
         super.remove(key);
      }
      return originalSize != this.size;
   }

   public final boolean retainAll(Collection elements) {
      int originalSize = this.size;
      // Walking from the last index down means removeAt(i) shifts only entries already checked, so
      // no index is skipped.
      for (int i = originalSize - 1; i >= 0; i--) {
         if (!elements.contains(keyAt(i))) {
            removeAt(i);
         }
      }
      return originalSize != this.size;
   }

   @Override
   public final void putAll(Map from) {
      int originalSize = this.size;
      // Reserves room for both maps up front. Overlapping keys make this larger than needed, which
      // only leaves spare capacity.
      ensureCapacity(from.size() + originalSize);
      for (Map.Entry entry : (Set<Map.Entry>) from.entrySet()) {
         put(entry.getKey(), entry.getValue());
      }
   }

   @Override
   public final Collection values() {
      ValuesView values = this.valuesCollection;
      if (values == null) {
         values = new ValuesView(this);
         this.valuesCollection = values;
      }
      return values;
   }

   public IndexedArrayMap(int capacity) {
      super(capacity);
   }

   public IndexedArrayMap(IndexedArrayMap map) {
      super(map);
   }
}
