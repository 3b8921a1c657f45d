/*
 * Serves a content service's reads from three memory caches kept on top of a wrapped service:
 * whole versions of each content by commit id, the version each content resolves to per view at
 * NOW, and content ids by external id. A miss fetches the whole version from the wrapped service
 * with the all-parts filter and stores it only when its status is OK. Each answer is then wrapped
 * in FilteredContentTransfer, so the caller sees only the parts its own filter asks for. Commits
 * and removals made here, and contentGone calls from outside, drop a content's cached versions and
 * lookups together. Entries turn into misses a set time after they were stored.
 */
package com.dorvavia.service.cm.basic.content;

import com.dorvavia.common.collections.CollectionStatistics;
import com.dorvavia.common.collections.LRUCache;
import com.dorvavia.common.collections.WeakReferencePool;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.StatusCode;
import com.dorvavia.service.cm.api.content.ContentDataRead;
import com.dorvavia.service.cm.api.content.ContentHistory;
import com.dorvavia.service.cm.api.content.ContentInfo;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.content.VersionInfo;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.content.StdContentTransferFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * A content service that answers content reads from memory caches, filled from a wrapped content
 * service, and keeps them right as content changes through it. Versions are fetched whole and
 * each answer holds only what its filter asks for.
 */
public class ContentServiceCaching implements ContentService {
    /**
     * The wrapped service; every miss, write and pass-through call goes to it.
     */
    private final ContentService _contentService;

    /**
     * Each entry holds the cached versions of one content, by commit id.
     */
    private final TimedCache<ContentId, Map<Long, ContentTransfer>> _contentCache;

    /**
     * Each entry holds what a getContent at NOW resolved for one content, by view.
     */
    private final TimedCache<ContentId, Map<Integer, Lookup>> _lookupCache;

    /**
     * Keyed by the external id string itself, unlike the two content caches, whose keys are all
     * built with new StdContentId.
     */
    private final TimedCache<String, ContentId> _externalIdCache;

    private final WeakReferencePool _externalIdLocks = new WeakReferencePool();

    /**
     * Each cache gets its own entry limit and timeout in milliseconds; with a timeout of 60000, an
     * entry becomes a miss once it is more than a minute old.
     */
    public ContentServiceCaching(ContentService contentService, int contentMemoryCacheSize,
            long contentMemoryCacheTimeout, int lookupMemoryCacheSize,
            long lookupMemoryCacheTimeout, int externalIdMemoryCacheSize,
            long externalIdMemoryCacheTimeout) {
        _contentService = contentService;
        _contentCache = new TimedCache<ContentId, Map<Long, ContentTransfer>>(
            contentMemoryCacheSize, contentMemoryCacheTimeout);
        _lookupCache = new TimedCache<ContentId, Map<Integer, Lookup>>(
            lookupMemoryCacheSize, lookupMemoryCacheTimeout);
        _externalIdCache = new TimedCache<String, ContentId>(
            externalIdMemoryCacheSize, externalIdMemoryCacheTimeout);
    }

    /**
     * At NOW the version that the content resolves to in the view is looked up in the caches;
     * at any other time the call goes straight through.
     */
    public ContentTransfer getContent(ContentId contentid, int view, long timestamp,
            ContentTransferFilter filter, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
        // Only NOW reads are cached, because the lookup cache records what a content resolves to
        // now; a read at any other timestamp bypasses every cache and stores nothing.
        if (timestamp != NOW) {
            return _contentService.getContent(contentid, view, timestamp, filter, caller);
        }

        // A lookup gives the real content id and the status of an earlier NOW read. getVersion may
        // still have to fetch that version, for instance when the version has expired, or when it
        // was never stored because that read's status was not OK.
        Lookup lookup = getFromContentEntry(_lookupCache, contentid, view);

        if (lookup != null) {
            // The lookup's status code is passed on instead of the version's, so a hit answers
            // with the same status that the first NOW read returned.
            return new FilteredContentTransfer(getVersion(lookup._realContentId, caller), filter,
                lookup._statusCode);
        }

        // The whole version is fetched whatever the caller's filter is, so the cached copy can
        // serve later calls made with any filter.
        ContentTransfer ct = _contentService.getContent(contentid, view, NOW,
            StdContentTransferFilter.ALL_FILTER, caller);

        // With no real content id there is nothing to key a version or a lookup by, so nothing is
        // cached and the answer goes back as it came.
        if (ct.getRealContentId() != null) {
            // Only OK versions enter the content cache, but the lookup is recorded with any
            // status. A repeat NOW read in this view therefore does not call the wrapped
            // getContent by content id and view until the lookup expires or is dropped.
            if (StatusCode.isOk(ct.getStatusCode())) {
                addContentVersionToCache(ct);
            }

            updateLookupCache(ct.getRealContentId(), view, ct.getStatusCode());
        }

        return new FilteredContentTransfer(ct, filter, ct.getStatusCode());
    }

    public ContentTransfer getContent(RealContentId contentid, ContentTransferFilter filter,
            CMSubject caller) throws CMSServerException, CMSSecurityException {
        // A real content id names one version, so no time or view applies and only the version
        // cache is consulted.
        ContentTransfer ct = getVersion(contentid, caller);

        return new FilteredContentTransfer(ct, filter, ct.getStatusCode());
    }

    /**
     * Returns the whole cached version, fetching and caching it on a miss.
     */
    private ContentTransfer getVersion(RealContentId rcid, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
        // The entry is found first by content and then by commit id, so all cached versions of one
        // content share one inner map.
        ContentTransfer ct = getFromContentEntry(_contentCache, rcid, rcid.getCommitId());

        if (ct == null) {
            ct = _contentService.getContent(rcid, StdContentTransferFilter.ALL_FILTER, caller);

            // Failed fetches are not stored, so a version that is missing or denied is asked for
            // again on each call.
            if (StatusCode.isOk(ct.getStatusCode())) {
                addContentVersionToCache(ct);
            }
        }

        return ct;
    }

    /**
     * Commits the whole version, so that it can be cached, and drops what is cached of the
     * content before caching the new version.
     */
    public ContentTransfer commit(ContentTransferCommand criu, ContentTransferFilter filter,
            CMSubject caller) throws CMSServerException, CMSSecurityException,
            CMSNotFoundException, CMSConflictException {
        // The commit asks for all parts whatever the caller's filter is, so the returned transfer
        // is whole and can be cached.
        ContentTransfer ct = _contentService.commit(criu, StdContentTransferFilter.ALL_FILTER,
            caller);

        if (StatusCode.isOk(ct.getStatusCode())) {
            // The drop must come before the add, or the new version would be removed again.
            // Dropping first also clears every lookup of the content, so the next NOW read
            // resolves the view again and can see this commit.
            contentGone(ct.getRealContentId());
            addContentVersionToCache(ct);
        }

        return new FilteredContentTransfer(ct, filter, ct.getStatusCode());
    }

    /**
     * Creating content and building commands or filters touch no cached state, so these calls go
     * straight to the wrapped service.
     */
    public ContentTransferCommand createNewContent(int major, boolean versioned,
            int maxVersionInfoHistory, CMSubject caller) throws CMSServerException,
            CMSSecurityException, CMSNotFoundException, CMSConflictException {
        return _contentService.createNewContent(major, versioned, maxVersionInfoHistory, caller);
    }

    public ContentTransferCommand createContentTransferUpdateCommand(RealContentId realid,
            ContentDataRead cd, boolean keeplock, CMSubject caller) throws CMSServerException,
            CMSSecurityException, CMSNotFoundException, CMSConflictException {
        return _contentService.createContentTransferUpdateCommand(realid, cd, keeplock, caller);
    }

    public ContentTransferFilter createContentTransferFilter(boolean info, boolean version,
            boolean content) throws CMSServerException {
        return _contentService.createContentTransferFilter(info, version, content);
    }

    public void removeContentVersion(RealContentId realId, CMSubject caller)
            throws CMSServerException, CMSSecurityException, CMSNotFoundException,
            CMSConflictException {
        // The wrapped call runs first, so if it throws the cache is left as it was. The whole
        // content's entry is then dropped, meaning all its cached versions and lookups, not just
        // the removed version.
        _contentService.removeContentVersion(realId, caller);
        contentGone(realId);
    }

    public RealContentId[] removeContent(ContentId contentId, CMSubject caller)
            throws CMSServerException, CMSSecurityException, CMSNotFoundException,
            CMSConflictException {
        // Same order as removeContentVersion: cached state is dropped only after the wrapped
        // removal returns.
        RealContentId[] removed = _contentService.removeContent(contentId, caller);
        contentGone(contentId);

        return removed;
    }

    public ContentId translateExternalId(String externalId, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
        // A cached translation is used until its timeout passes or removeFromExternalIdCache drops
        // it; contentGone and the removals do not touch this cache.
        ContentId cid = _externalIdCache.get(externalId);

        if (cid == null) {
            cid = _contentService.translateExternalId(externalId, caller);

            // A null translation is not stored, so an external id that does not translate reaches
            // the wrapped service on every call.
            if (cid != null) {
                _externalIdCache.put(externalId, cid);
            }
        }

        return cid;
    }

    public ContentHistory getContentHistory(ContentId cid, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
        // History is not cached; each call reaches the wrapped service.
        return _contentService.getContentHistory(cid, caller);
    }

    /**
     * Drops the cached versions and lookups of the content.
     */
    public void contentGone(ContentId cid) {
        // Here the keys are built with new StdContentId, the same way as in every get and put, so
        // removal looks up the same kind of key that was stored.
        _contentCache.remove(new StdContentId(cid));
        _lookupCache.remove(new StdContentId(cid));
    }

    public void removeFromLookupCache(ContentId cid) {
        // Keeps the cached versions, which are keyed by commit id, while the next NOW read of the
        // content resolves its view through the wrapped service again.
        _lookupCache.remove(new StdContentId(cid));
    }

    /**
     * Records the version that the content resolves to in the view, with the status code of
     * that lookup.
     */
    public void updateLookupCache(RealContentId rcid, Integer viewId, int statusCode) {
        // The view is the key inside the content's entry, so one content holds one lookup per
        // view; a second call for the same view replaces the first.
        putInContentEntry(_lookupCache, rcid, viewId, new Lookup(rcid, statusCode));
    }

    /**
     * Caches a whole version of a content, as a successful commit or read returned it.
     */
    public void addContentVersionToCache(ContentTransfer ct) {
        RealContentId rcid = ct.getRealContentId();

        // A version stored again under the same commit id replaces the earlier one. The content's
        // entry keeps its first store time, so adding versions does not extend its life.
        putInContentEntry(_contentCache, rcid, rcid.getCommitId(), ct);
    }

    public void removeFromExternalIdCache(String externalId) {
        _externalIdCache.remove(externalId);
    }

    /**
     * The same lock object for one external id for as long as any caller holds it.
     */
    public Object getSharedExternalIdLock(String externalId) {
        // The lock pool is kept apart from the caches; clearCaches leaves it alone.
        return _externalIdLocks.get(externalId);
    }

    /**
     * Empties every cache.
     */
    public void clearCaches() {
        // The three caches are cleared one after another, each under its own monitor, so a
        // concurrent read can find one already cleared while another is not yet.
        _contentCache.clear();
        _lookupCache.clear();
        _externalIdCache.clear();
    }

    /**
     * ContentRepositoryCaching publishes these three statistics as managed beans.
     */
    public CollectionStatistics getContentMemoryStatistics() {
        return _contentCache.getStatistics();
    }

    public CollectionStatistics getLookupMemoryStatistics() {
        return _lookupCache.getStatistics();
    }

    public CollectionStatistics getExternalIdMemoryStatistics() {
        return _externalIdCache.getStatistics();
    }

    private static <K, V> V getFromContentEntry(TimedCache<ContentId, Map<K, V>> cache,
            ContentId cid, K key) {
        // Synchronizing on the TimedCache takes the same monitor as its synchronized methods. The
        // get and the read of the inner HashMap therefore happen together, and never while
        // putInContentEntry is changing that map.
        synchronized (cache) {
            Map<K, V> entry = cache.get(new StdContentId(cid));

            return (entry != null) ? entry.get(key) : null;
        }
    }

    private static <K, V> void putInContentEntry(TimedCache<ContentId, Map<K, V>> cache,
            ContentId cid, K key, V value) {
        ContentId id = new StdContentId(cid);

        // The get, the create and the put must run under one hold of the monitor. Otherwise two
        // callers could both find no entry, each put a new map, and one of their values would be
        // lost.
        synchronized (cache) {
            Map<K, V> entry = cache.get(id);

            // A missing entry and an expired one look the same, since get removes an expired entry
            // and returns null; either way a fresh empty map with a new store time is put in its
            // place.
            if (entry == null) {
                entry = new HashMap<K, V>();
                cache.put(id, entry);
            }

            entry.put(key, value);
        }
    }

    /**
     * The version that a lookup resolved to, with the lookup's status code.
     */
    private static class Lookup {
        private final RealContentId _realContentId;
        private final int _statusCode;

        Lookup(RealContentId realContentId, int statusCode) {
            _realContentId = realContentId;
            _statusCode = statusCode;
        }
    }

    /**
     * An LRU cache whose entries older than the timeout, in milliseconds, are misses.
     */
    private static class TimedCache<K, V> {
        /**
         * Values are stored wrapped in Timed, so get can tell how old they are.
         */
        private final LRUCache<K, Timed<V>> _cache;
        private final long _timeout;

        TimedCache(int maxEntries, long timeout) {
            _cache = new LRUCache<K, Timed<V>>(maxEntries);
            _timeout = timeout;
        }

        synchronized V get(K key) {
            Timed<V> entry = _cache.get(key);

            if (entry == null) {
                return null;
            }

            // Age counts from the put, not from the last read, so reads do not keep an entry
            // alive. With a timeout of 1000, an entry put at time 5000 is a hit at 6000, because
            // 1000 is not more than 1000, and a miss at 6001, when it is also removed.
            if (System.currentTimeMillis() - entry._time > _timeout) {
                _cache.remove(key);
                return null;
            }

            return entry._value;
        }

        synchronized void put(K key, V value) {
            // A put replaces any entry for the key and restarts its age.
            _cache.put(key, new Timed<V>(value));
        }

        synchronized void remove(K key) {
            _cache.remove(key);
        }

        synchronized void clear() {
            _cache.clear();
        }

        synchronized CollectionStatistics getStatistics() {
            return _cache.getStatistics();
        }
    }

    /**
     * A cached value with the time it was cached.
     */
    private static class Timed<V> {
        private final V _value;
        /**
         * Set when the Timed is constructed, which is at put time.
         */
        private final long _time = System.currentTimeMillis();

        Timed(V value) {
            _value = value;
        }
    }

    /**
     * A transfer that shows only the parts that its filter asks for, under a given status code.
     */
    private static class FilteredContentTransfer implements ContentTransfer {
        private final ContentTransfer _transfer;
        private final ContentTransferFilter _filter;
        private final int _statusCode;

        FilteredContentTransfer(ContentTransfer transfer, ContentTransferFilter filter,
                int statusCode) {
            _transfer = transfer;
            _filter = filter;
            _statusCode = statusCode;
        }

        /**
         * The real content id is passed through whatever the filter says.
         */
        public RealContentId getRealContentId() {
            return _transfer.getRealContentId();
        }

        /**
         * This can differ from the wrapped transfer's own status, since getContent passes a
         * lookup's status code here.
         */
        public int getStatusCode() {
            return _statusCode;
        }

        /**
         * Each part is read from the whole wrapped transfer only if the filter includes it;
         * otherwise the answer is null.
         */
        public ContentInfo getContentInfo() {
            return _filter.getIncludeContentInfo() ? _transfer.getContentInfo() : null;
        }

        public VersionInfo getVersionInfo() {
            return _filter.getIncludeVersionInfo() ? _transfer.getVersionInfo() : null;
        }

        public ContentDataRead getContentData() {
            return _filter.getIncludeContentData() ? _transfer.getContentData() : null;
        }
    }
}
