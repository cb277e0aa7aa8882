package com.qualcomm.qti.gaiaclient.core.utils;

import java.util.LinkedList;
import java.util.function.Consumer;

import androidx.collection.ArrayMap;

/**
 * This class defines a Map containing a list of identical value types for each given key type.
 * This map is thread safe as we guarantee the sequence of add/remove/poll methods call is
 * not interrupted to ensure the data consistency.
 */
public class SynchronizedListMap<K, V> {

    /**
     * Each value is handed to the callback while the lock is held and before the map is emptied. A
     * null callback only clears the map.
     */
    public void clear(Consumer<V> cb) {
        synchronized (mLock) {
            if (cb != null) {
                mMap.forEach((aK, aV) -> aV.forEach(cb));
            }
            mMap.clear();
        }
    }

    /**
     * Returns the oldest value put under the key, or null when the key has none.
     */
    public V poll(K key) {
        synchronized (mLock) {
            LinkedList<V> value = mMap.get(key);
            V v = null;
            if (value != null) {
                v = value.poll();
                // Dropping the key once its list is empty keeps the rule that the map never holds
                // an empty list, so poll and remove on that key later find nothing.
                if (value.isEmpty()) {
                    mMap.remove(key);
                }
            }
            return v;
        }
    }

    public void put(K key, V value) {
        synchronized (mLock) {
            LinkedList<V> ress = mMap.get(key);
            if (ress == null) {
                ress = new LinkedList<>();
                mMap.put(key, ress);
            }
            ress.add(value);
        }
    }

    public void remove(K key, V value) {
        synchronized (mLock) {
            LinkedList<V> ress = mMap.get(key);
            if (ress != null) {
                ress.remove(value);
                if (ress.isEmpty()) {
                    mMap.remove(key);
                }
            }
        }
    }

    private final Object mLock = new Object();

    private final ArrayMap<K, LinkedList<V>> mMap = new ArrayMap<>(0);
}
