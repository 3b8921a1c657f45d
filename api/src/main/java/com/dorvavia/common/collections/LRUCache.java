package com.dorvavia.common.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of bounded size that drops the least recently used entry when it is full. It is not
 * synchronized; callers lock around it.
 */
public class LRUCache<K, V> {
    private final LinkedHashMap<K, V> _map;
    private long _hits;
    private long _misses;

    public LRUCache(final int maxEntries) {
        // The third argument true selects access order, so get moves an entry to the end and the
        // eldest entry is the least recently used.
        _map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each put. With maxEntries 2, adding a third key drops the key used
                // longest ago.
                return size() > maxEntries;
            }
        };
    }

    /**
     * Returns the value and marks it as recently used, or null, counting a hit or a miss.
     */
    public V get(K key) {
        V value = _map.get(key);

        if (value != null) {
            _hits++;
        } else {
            _misses++;
        }

        return value;
    }

    public void put(K key, V value) {
        _map.put(key, value);
    }

    public V remove(K key) {
        return _map.remove(key);
    }

    public void clear() {
        _map.clear();
    }

    public CollectionStatistics getStatistics() {
        return new CollectionStatistics(_hits, _misses, _map.size());
    }
}
