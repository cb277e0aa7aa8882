/*
 * Map view over a multimap's key-to-collection map that hands out each collection wrapped as a
 * list view tied to its key. kind 0 pairs a MultiValueMap owner with any Map, and other kinds pair
 * a CompactMultiValueMap owner with an IndexedHashMap. Reads such as size, equals, hashCode and
 * toString go straight to the backing map. Removals also lower the owner's totalSize by the number
 * of values dropped. Entry-set and values views are built on first use and reused afterwards.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

public class WrappedAsMap extends AbstractMap {
    /**
     * Entry-set view, created lazily and reused by later entrySet calls.
     */
    public transient AbstractSet entrySetCache;

    public transient AbstractCollection valuesCache;
    /**
     * Chooses the owner and backing-map types that every method casts to: 0 for MultiValueMap,
     * anything else for CompactMultiValueMap with an IndexedHashMap.
     */
    public final int kind;
    public final Serializable owner;
    public final transient Map backingMap;

    public WrappedAsMap(Serializable serializable, Map map, int kind) {
        super();
        this.kind = kind;
        this.owner = serializable;
        this.backingMap = map;
    }

    /**
     * Builds an immutable entry whose value is the entry's list wrapped as a view bound to the
     * owner and key. The random-access variant is used when the list implements RandomAccess.
     */
    public AbstractMap.SimpleImmutableEntry wrapEntry(Map.Entry entry) {
        Object key = entry.getKey();
        MultiValueMap multimap = (MultiValueMap) this.owner;
        List list = (List) entry.getValue();
        KeyedList wrapped = list instanceof RandomAccess ? new RandomAccessKeyedList(multimap, key, list, null) : new KeyedList(multimap, key, list, null);
        return new AbstractMap.SimpleImmutableEntry(key, wrapped);
    }

    public KeyedList wrapCollectionFor(Object key) {
        IndexedHashMap map = (IndexedHashMap) this.backingMap;
        Object found = null;
        // A key the map rejects with ClassCastException or NullPointerException is treated as
        // absent, so the method returns null instead of throwing.
        try {
            found = map.get(key);
        } catch (ClassCastException | NullPointerException unused) {
        }
        Collection collection = (Collection) found;
        if (collection == null) {
            return null;
        }
        CompactMultiValueMap multimap = (CompactMultiValueMap) this.owner;
        List list = (List) collection;
        if (list instanceof RandomAccess) {
            return new CompactRandomAccessList(multimap, key, list, null);
        }
        return new KeyedList(multimap, key, list, null);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        int i = this.kind;
        Map map = this.backingMap;
        Serializable serializable = this.owner;
        switch (i) {
            case 0:
                // When this view covers the owner's whole map, the owner clears itself in one
                // call. Otherwise entries are removed one by one through an iterator over this
                // view, so only the keys it covers go.
                if (map == ((MultiValueMap) serializable).map) {
                    ((MultiValueMap) serializable).clearAll();
                    return;
                } else {
                    EntryIterator iterator = new EntryIterator(this);
                    while (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                    return;
                }
            default:
                if ((IndexedHashMap) map == ((CompactMultiValueMap) serializable).map) {
                    ((CompactMultiValueMap) serializable).clearAll();
                    return;
                } else {
                    // Same per-entry removal for the compact kind, using the EntryIterator
                    // constructor with the extra byte argument.
                    EntryIterator iterator2 = new EntryIterator(this, (byte) 0);
                    while (iterator2.hasNext()) {
                        iterator2.next();
                        iterator2.remove();
                    }
                    return;
                }
        }
    }

    @Override // java.util.Map
    public final boolean containsKey(Object obj) {
        int i = this.kind;
        Map map = this.backingMap;
        switch (i) {
            case 0:
                // getClass throws NullPointerException if the backing map is null. A key the map
                // rejects with ClassCastException or NullPointerException reports false; for
                // example, a String key against a map that accepts only Integer keys gives false.
                map.getClass();
                try {
                    return map.containsKey(obj);
                } catch (ClassCastException | NullPointerException unused) {
                    return false;
                }
            default:
                IndexedHashMap indexedMap = (IndexedHashMap) map;
                try {
                    return indexedMap.containsKey(obj);
                } catch (ClassCastException | NullPointerException unused2) {
                    return false;
                }
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        switch (this.kind) {
            case 0:
                // Created once and kept in entrySetCache. Both kinds share the field but build
                // different view types.
                AbstractSet abstractSet = this.entrySetCache;
                if (abstractSet == null) {
                    EntrySetView entrySetView = new EntrySetView(this);
                    this.entrySetCache = entrySetView;
                    return entrySetView;
                }
                return abstractSet;
            default:
                AbstractSet abstractSet2 = this.entrySetCache;
                if (abstractSet2 == null) {
                    CompactEntrySetView compactEntrySetView = new CompactEntrySetView(this);
                    this.entrySetCache = compactEntrySetView;
                    return compactEntrySetView;
                }
                return abstractSet2;
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean equals(Object obj) {
        int i = this.kind;
        Map map = this.backingMap;
        switch (i) {
            case 0:
                // Checks identity first, then lets the backing map decide equality.
                return this == obj || map.equals(obj);
            default:
                return this == obj || ((IndexedHashMap) map).equals(obj);
        }
    }

    @Override // java.util.Map
    public final Object get(Object obj) {
        switch (this.kind) {
            case 0:
                Map map = this.backingMap;
                map.getClass();
                Object found = null;
                try {
                    // Uses the same tolerant lookup as wrapCollectionFor: a rejected key or a
                    // missing entry yields null, and a found collection is returned as a list view
                    // bound to the key.
                    found = map.get(obj);
                } catch (ClassCastException | NullPointerException unused) {
                }
                Collection collection = (Collection) found;
                if (collection == null) {
                    return null;
                }
                MultiValueMap multimap = (MultiValueMap) this.owner;
                List list = (List) collection;
                if (list instanceof RandomAccess) {
                    return new RandomAccessKeyedList(multimap, obj, list, null);
                }
                return new KeyedList(multimap, obj, list, null);
            default:
                return wrapCollectionFor(obj);
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int hashCode() {
        int i = this.kind;
        Map map = this.backingMap;
        switch (i) {
            case 0:
                // hashCode comes from the backing map, matching the delegated equals.
                return map.hashCode();
            default:
                return ((IndexedHashMap) map).hashCode();
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public Set keySet() {
        int i = this.kind;
        Serializable serializable = this.owner;
        switch (i) {
            case 0:
                // The owner caches its key set in keySetCache and creates it with createKeySet on
                // the first call.
                BaseMultiValueMap multimap = (MultiValueMap) serializable;
                Set keys = multimap.keySetCache;
                if (keys == null) {
                    keys = multimap.createKeySet();
                    multimap.keySetCache = keys;
                }
                return keys;
            default:
                return ((CompactMultiValueMap) serializable).keySetView();
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object remove(Object obj) {
        int i = this.kind;
        Map map = this.backingMap;
        Serializable serializable = this.owner;
        switch (i) {
            case 0:
                // Example: removing a key mapped to [a, b] when totalSize is 5 returns a new
                // collection [a, b] and leaves totalSize at 3. It also empties the stored
                // collection, so list views already handed out for that key see it empty.
                Collection collection2 = (Collection) map.remove(obj);
                if (collection2 == null) {
                    return null;
                }
                Collection removed = ((MultiValueMap) serializable).createCollection();
                removed.addAll(collection2);
                ((MultiValueMap) serializable).totalSize -= collection2.size();
                collection2.clear();
                return removed;
            default:
                Collection collection3 = (Collection) ((IndexedHashMap) map).remove(obj);
                if (collection3 == null) {
                    return null;
                }
                // The compact kind returns the removed values in a fresh ArrayList with initial
                // capacity 3.
                ArrayList arrayList = new ArrayList(3);
                arrayList.addAll(collection3);
                ((CompactMultiValueMap) serializable).totalSize -= collection3.size();
                collection3.clear();
                return arrayList;
        }
    }

    @Override // java.util.Map
    public final int size() {
        int i = this.kind;
        Map map = this.backingMap;
        switch (i) {
            case 0:
                // Counts keys in the backing map, not the total number of values.
                return map.size();
            default:
                return ((IndexedHashMap) map).size();
        }
    }

    @Override // java.util.AbstractMap
    public final String toString() {
        int i = this.kind;
        Map map = this.backingMap;
        switch (i) {
            case 0:
                return map.toString();
            default:
                return ((IndexedHashMap) map).toString();
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Collection values() {
        switch (this.kind) {
            case 0:
                // Values view, made once and cached. The two kinds pass different int arguments, 1
                // and 4, to ValuesView.
                ValuesView valuesView = (ValuesView) this.valuesCache;
                if (valuesView == null) {
                    valuesView = new ValuesView(this, 1);
                    this.valuesCache = valuesView;
                }
                return valuesView;
            default:
                ValuesView valuesView2 = (ValuesView) this.valuesCache;
                if (valuesView2 == null) {
                    valuesView2 = new ValuesView(this, 4);
                    this.valuesCache = valuesView2;
                }
                return valuesView2;
        }
    }
}
