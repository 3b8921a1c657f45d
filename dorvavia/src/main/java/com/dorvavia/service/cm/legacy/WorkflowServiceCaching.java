package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.common.collections.CollectionStatistics;
import com.dorvavia.common.collections.LRUCache;
import com.dorvavia.common.logging.LogUtil;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.standard.StdContentId;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Decorator that caches content and version workflow info per content id in an LRU cache,
 * delegating writes and evicting the affected entry after each.
 */
public class WorkflowServiceCaching implements WorkflowService {
    private static final Logger LOG = LogUtil.getLog();

    private final WorkflowService _workflowService;
    private final LRUCache<ContentId, CacheEntry> _cache;

    /**
     * Counts the removals from the cache, so a value fetched while one ran is not stored.
     */
    private long _removals;

    public WorkflowServiceCaching(WorkflowService workflowService, int maxEntries) {
        _workflowService = workflowService;
        _cache = new LRUCache<ContentId, WorkflowServiceCaching.CacheEntry>(maxEntries);

    }

    public CollectionStatistics getMemoryStatistics() {
        return _cache.getStatistics();
    }

    @Override
    public WorkflowInfo getWorkflowInfo(RealContentId rcid, CMSubject subject)
            throws CMSServerException, CMSSecurityException {
        // WorkflowInfo objects are not cached.
        return _workflowService.getWorkflowInfo(rcid, subject);
    }

    @Override
    public ContentWorkflowInfo getContentWorkflowInfo(ContentId cid,
            CMSubject subject) throws CMSServerException, CMSSecurityException {
        // Keys are normalised to StdContentId so that lookups and removals from any ContentId
        // implementation hit the same entry.
        StdContentId id = new StdContentId(cid);

        ContentWorkflowInfo cwi;
        long removals;

        // The cache is locked only around map access, never during the delegate call, so a slow
        // lookup does not block other threads; two threads may both fetch and store the same
        // value. Cached info goes only to a caller that the delegate has already allowed.
        synchronized (_cache) {
            CacheEntry ce = _cache.get(id);
            cwi = ce != null && ce.isAllowed(subject) ? ce.getContentWorkflowInfo() : null;
            removals = _removals;
        }

        if (cwi == null) {
            cwi = _workflowService.getContentWorkflowInfo(id, subject);

            // Null results are not cached, so a missing value is asked for again on each call;
            // neither is a value fetched while a change removed cache entries.
            if (cwi != null) {
                synchronized (_cache) {
                    if (removals == _removals) {
                        getOrCreateCacheEntry(id, subject).setContentWorkflowInfo(cwi);
                    }
                }
            }
        }

        return cwi;
    }

    @Override
    public VersionWorkflowInfo getVersionWorkflowInfo(RealContentId rcid,
            CMSubject caller) throws CMSServerException, CMSSecurityException {

        // The key is the content id, while the version is picked inside the entry by commit id, so
        // all versions of one content share an entry.
        StdContentId id = new StdContentId(rcid);

        VersionWorkflowInfo vwi;
        long removals;

        synchronized (_cache) {
            CacheEntry ce = _cache.get(id);
            vwi = ce != null && ce.isAllowed(caller) ? ce.getVersionWorkflowInfo(rcid) : null;
            removals = _removals;
        }

        if (vwi == null) {
            vwi = _workflowService.getVersionWorkflowInfo(rcid, caller);

            if (vwi != null) {
                synchronized (_cache) {
                    // May create an entry holding only version info; its content info still reads
                    // as null until set for real.
                    if (removals == _removals) {
                        getOrCreateCacheEntry(id, caller).addVersionWorkflowInfo(vwi);
                    }
                }
            }
        }

        return vwi;
    }

    @Override
    public void setContentWorkflowId(RealContentId rcid,
            RealContentId wrcid, CMSubject subject) throws CMSServerException,
            CMSSecurityException, CMSConflictException, CMSNotFoundException {
        _workflowService.setContentWorkflowId(rcid, wrcid, subject);
        // Eviction runs only after the delegate succeeds; if it throws, the cached entry stays.
        removeFromCache(rcid);
    }

    @Override
    public void doContentWorkflowAction(RealContentId rcid,
            WorkflowAction action, CMSubject subject) throws CMSServerException,
            CMSSecurityException, CMSConflictException, CMSNotFoundException {

        _workflowService.doContentWorkflowAction(rcid, action, subject);
        removeFromCache(rcid);
    }

    public void clearCache() {
        synchronized (_cache) {
            _cache.clear();
            _removals++;
        }
    }

    public void removeFromCache(ContentId cid) {
        synchronized (_cache) {
            _cache.remove(new StdContentId(cid));
            _removals++;
        }
    }

    /**
     * Caller must hold the lock on _cache. The entry is marked as allowed for the given caller,
     * whom the delegate has just answered.
     */
    private CacheEntry getOrCreateCacheEntry(ContentId cid, CMSubject caller) {
        CacheEntry ce = _cache.get(cid);

        if (ce == null) {
            ce = new CacheEntry();
            _cache.put(cid, ce);
        }

        ce.addAllowedCaller(caller);
        return ce;
    }

    static class CacheEntry {
        /**
         * A placeholder so version info can be collected before the real content info is fetched.
         */
        private ContentWorkflowInfo _contentWorkflowInfo = new ContentWorkflowInfo();

        private boolean _contentWorkflowInfoIsReal;

        /**
         * The callers, as the delegate sees them, that the delegate has answered for this content.
         */
        private final Set<List<String>> _allowedCallers = new HashSet<List<String>>();

        private static List<String> callerKey(CMSubject caller) {
            return caller == null ? null : Arrays.asList(caller.getPrincipal(),
                    caller.getPublicCredentials(), caller.getClientId());
        }

        public void addAllowedCaller(CMSubject caller) {
            _allowedCallers.add(callerKey(caller));
        }

        public boolean isAllowed(CMSubject caller) {
            return _allowedCallers.contains(callerKey(caller));
        }

        public void setContentWorkflowInfo(ContentWorkflowInfo cwi) {
            // Replacing the placeholder drops any version info added to it before.
            _contentWorkflowInfo = cwi;
            _contentWorkflowInfoIsReal = true;
        }

        public ContentWorkflowInfo getContentWorkflowInfo() {
            // Hides the placeholder so a fresh entry is treated as a miss for content info.
            return _contentWorkflowInfoIsReal ? _contentWorkflowInfo : null;
        }

        public void addVersionWorkflowInfo(VersionWorkflowInfo vwi) {
            _contentWorkflowInfo.addVersionWorkflowInfo(vwi);
        }

        public VersionWorkflowInfo getVersionWorkflowInfo(RealContentId rcid) {
            return _contentWorkflowInfo.getVersionWorkflowInfo(
                    rcid.getCommitId());
        }

    }

}
