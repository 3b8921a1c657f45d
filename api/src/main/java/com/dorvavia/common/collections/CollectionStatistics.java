package com.dorvavia.common.collections;

/**
 * A snapshot of a cache's hits, misses and size, as a managed bean shows them.
 */
public class CollectionStatistics {
    /**
     * Fixed at construction, so later cache activity does not change a snapshot that was already
     * taken.
     */
    private final long _hits;
    private final long _misses;
    private final int _size;

    public CollectionStatistics(long hits, long misses, int size) {
        _hits = hits;
        _misses = misses;
        _size = size;
    }

    public long getHits() {
        return _hits;
    }

    public long getMisses() {
        return _misses;
    }

    public int getSize() {
        return _size;
    }
}
