package com.dorvavia.common.collections;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out one object per key: equal keys give the same object for as long as some caller still
 * holds it strongly. The pool holds what it hands out weakly, so it never keeps an object alive.
 */
public class WeakReferencePool {
    /**
     * Maps each key to its pooled object; the key is the pooled object itself, so the entry goes
     * once nobody holds the object.
     */
    private final Map<Object, WeakReference<Object>> _pool =
        new WeakHashMap<Object, WeakReference<Object>>();

    /**
     * Returns the pooled object equal to the key, pooling the key itself where there is none.
     */
    public synchronized Object get(Object key) {
        // The entry and its weak reference can be cleared separately, so an entry that is present
        // may still give null and is then replaced.
        WeakReference<Object> reference = _pool.get(key);
        Object pooled = (reference != null) ? reference.get() : null;

        if (pooled == null) {
            pooled = key;
            // The value is a WeakReference to the key rather than the key itself, because a strong
            // value would keep its own key reachable.
            _pool.put(pooled, new WeakReference<Object>(pooled));
        }

        return pooled;
    }
}
