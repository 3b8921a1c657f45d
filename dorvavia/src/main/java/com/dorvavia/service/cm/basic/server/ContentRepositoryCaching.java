/*
 * Wraps a content repository, replacing its content service with a caching one and its management
 * service with one that keeps those caches in step with the wrapped repository. All other services
 * pass through the intercepting base class to the wrapped repository. Both replacements are built
 * in the constructor, and the management service reaches the caches through the repository's
 * _contentService field. Sync reads the change list from the wrapped repository's batch service,
 * either when syncCache is called or on a daemon timer that enableCacheRefresh starts and
 * disableCacheRefresh stops.
 */
package com.dorvavia.service.cm.basic.server;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.cm.client.FilenameEncoding;
import com.dorvavia.common.logging.LogUtil;
import com.dorvavia.management.DetailLevel;
import com.dorvavia.management.ServiceControl;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.batch.BatchService;
import com.dorvavia.service.cm.api.batch.ChangelistResult;
import com.dorvavia.service.cm.api.content.ContentInfo;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.event.EventId;
import com.dorvavia.service.cm.api.event.EventInfo;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.basic.content.ContentServiceCaching;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A content repository that serves content reads of a wrapped repository from memory caches, and
 * keeps them right through its own calls and the wrapped repository's change list. What it does
 * not cache passes through to the wrapped repository; no disk, lock or file cache is kept.
 */
public class ContentRepositoryCaching extends ContentRepositoryIntercepting {
    /**
     * LogUtil names the logger after the calling class, which for this static initializer is
     * ContentRepositoryCaching, so the nested listeners log under that name too.
     */
    private static final Logger LOG = LogUtil.getLog();

    /**
     * Shared with the management listener, which drops entries from it as changes are reported.
     */
    protected final ContentServiceCaching _contentService;

    protected final ManagementServiceListener _managementService;

    /**
     * The group name given to every managed bean this repository publishes.
     */
    private final String _beanGroup;

    public ContentRepositoryCaching(ContentRepository repository,
            ServiceControl serviceControl, String beanGroup, int primaryView,
            int contentMemoryCacheSize, long contentMemoryCacheTimeout,
            int lookupMemoryCacheSize, long lookupMemoryCacheTimeout,
            long contentCacheUpdateInterval, File contentDiskCache,
            int maxPersistentVersions, int externalIdMemoryCacheSize,
            long externalIdMemoryCacheTimeout, boolean preAllocIds,
            int lockMemoryCacheSize, long lockMemoryCacheTimeout,
            File filesDiskCache, long filesCacheTimeout,
            int fileInfoMemoryCacheSize, FilenameEncoding filenameEncoding)
            throws IOException {
        // The wrapped repository becomes the target for every service not overridden here.
        super(repository);
        _beanGroup = beanGroup;

        // The content service is built before the management service. The management listener
        // reads _contentService only when a sync or drop call is made, so only calls made after
        // construction depend on it.
        _contentService = createContentService(repository.getContentService(),
            contentMemoryCacheSize, contentMemoryCacheTimeout, lookupMemoryCacheSize,
            lookupMemoryCacheTimeout, contentDiskCache, maxPersistentVersions,
            externalIdMemoryCacheSize, externalIdMemoryCacheTimeout, preAllocIds);

        _managementService = createManagementService(repository.getManagementService(),
            primaryView, contentCacheUpdateInterval, contentDiskCache);
    }

    /**
     * This factory can be overridden, but it runs inside the constructor, so an override finds its
     * own subclass fields still unset.
     */
    protected ContentServiceCaching createContentService(ContentService contentService,
            int contentMemorySize, long contentMemoryTimeout, int lookupMemorySize,
            long lookupMemoryTimeout, File contentRootDir, int maxPersistentVersions,
            int externalIdMemorySize, long externalIdMemoryTimeout, boolean preAllocIds)
            throws IOException {
        return new ContentServiceListener(this, contentService, contentMemorySize,
            contentMemoryTimeout, lookupMemorySize, lookupMemoryTimeout, externalIdMemorySize,
            externalIdMemoryTimeout, contentRootDir, maxPersistentVersions, preAllocIds);
    }

    /**
     * Overrides face the same constructor-time rule as createContentService.
     */
    protected ManagementServiceListener createManagementService(
            ManagementService originalService, int primaryViewId, long cacheUpdateInterval,
            File contentRootDir) throws IOException {
        return new ManagementServiceListener(this, originalService, primaryViewId,
            cacheUpdateInterval, contentRootDir);
    }

    @Override
    public ContentService getContentService() {
        // Callers get the caching service, so their reads and writes go through the caches instead
        // of straight to the wrapped repository.
        return _contentService;
    }

    @Override
    public ManagementService getManagementService() {
        // Returns the listener, so management calls made through this repository also update the
        // caches.
        return _managementService;
    }

    /**
     * Starts the periodic sync of the caches with the wrapped repository's change list.
     */
    public void enableCacheRefresh(CMSubject subject) {
        // Repeated calls while the timer runs do nothing, and the subject given first is the one
        // every timed sync uses.
        _managementService.enableCacheRefresh(subject);
    }

    public void disableCacheRefresh(CMSubject subject) {
        // The subject is not needed to stop the timer.
        _managementService.disableCacheRefresh();
    }

    /**
     * A bean for each memory cache, holding its statistics.
     */
    public DescriptiveManagedBean[] getDetailedManagedBeans() {
        // All three beans use the FINE level, so they are shown only on request, and none carries
        // a description.
        List<DescriptiveManagedBean> beans = new ArrayList<DescriptiveManagedBean>();

        addMBean(beans, null, _contentService.getContentMemoryStatistics(), "MemoryContentCache",
            DetailLevel.FINE);
        addMBean(beans, null, _contentService.getLookupMemoryStatistics(), "MemoryLookupCache",
            DetailLevel.FINE);
        addMBean(beans, null, _contentService.getExternalIdMemoryStatistics(),
            "MemoryExternalIdCache", DetailLevel.FINE);

        return beans.toArray(new DescriptiveManagedBean[beans.size()]);
    }

    protected void addMBean(List<DescriptiveManagedBean> beans, String description, Object bean,
            String name, DetailLevel detailLevel) {
        beans.add(new DescriptiveManagedBean(_beanGroup, name, description, bean, detailLevel));
    }

    /**
     * The content service of a caching repository; the disk cache settings are not used, since
     * no disk cache is kept.
     */
    public static class ContentServiceListener extends ContentServiceCaching {
        public ContentServiceListener(ContentRepositoryCaching repository,
                ContentService contentService, int contentMemoryCacheSize,
                long contentMemoryCacheTimeout, int lookupMemoryCacheSize,
                long lookupMemoryCacheTimeout, int externalIdMemoryCacheSize,
                long externalIdMemoryCacheTimeout, File contentRootDir,
                int maxPersistentVersions, boolean preAllocIds) throws IOException {
            super(contentService, contentMemoryCacheSize, contentMemoryCacheTimeout,
                lookupMemoryCacheSize, lookupMemoryCacheTimeout, externalIdMemoryCacheSize,
                externalIdMemoryCacheTimeout);
        }
    }

    /**
     * The management service of a caching repository: it drops from the caches what the wrapped
     * repository's change list names, and passes on what it does not handle.
     */
    public static class ManagementServiceListener implements ManagementService {
        /**
         * _repository gives access to the caching content service and to the unwrapped repository;
         * _target receives the calls this listener passes on.
         */
        private final ContentRepositoryCaching _repository;
        private final ManagementService _target;
        /**
         * In milliseconds, as Timer uses it: the delay before the first timed sync and the delay
         * between syncs. It must be positive, since Timer.schedule rejects a period of zero or
         * less.
         */
        private final long _cacheUpdateInterval;

        /**
         * The last change list event seen; null before the first sync.
         */
        private EventId _lastEventId;

        /**
         * Non-null only while timed refresh is on.
         */
        private Timer _refreshTimer;

        public ManagementServiceListener(ContentRepositoryCaching repository,
                ManagementService target, int primaryView, long cacheUpdateInterval,
                File cacheRootDir) throws IOException {
            _repository = repository;
            _target = target;
            _cacheUpdateInterval = cacheUpdateInterval;
        }

        /**
         * With force the caches are emptied; else each content that an event since the last
         * sync names is dropped from them.
         */
        public synchronized void syncCache(boolean force, CMSubject subject)
                throws CMSServerException, CMSSecurityException {
            // The method is synchronized, so timed and direct syncs never read the change list at
            // the same time or race on _lastEventId. A forced sync only empties the caches; it
            // reads no change list and leaves _lastEventId as it was, so the next normal sync
            // still continues from the last event seen.
            if (force) {
                invalidateCaches(subject);
                return;
            }

            // The change list comes from the wrapped repository's own batch service, reached
            // through getTarget.
            BatchService batchService = _repository.getTarget().getBatchService();
            ChangelistResult changes;

            try {
                // Pages are read until one comes back empty or has no next event id, so a large
                // backlog takes several wrapped calls within one sync.
                do {
                    // Each page is asked for from _lastEventId, which the loop advances event by
                    // event, so the loop continues where the previous page or sync ended.
                    changes = batchService.getChangelist(_lastEventId,
                        BatchService.DEFAULT_MAX_RESULT_SIZE, false, subject);

                    for (EventInfo event : changes) {
                        // Each event drops its content's whole entry, versions and lookups alike,
                        // and _lastEventId advances only after the drop. If a later call throws a
                        // CMSServerException, the next sync resumes from the last event handled.
                        _repository._contentService.contentGone(event.getContentId());
                        _lastEventId = event.getId();
                    }
                } while (!changes.isEmpty() && changes.getNextEventId() != null);
            } catch (CMSNotFoundException e) {
                // The last event seen is gone from the change list, so what came since is unknown.
                LOG.log(Level.WARNING, "Change list lost its place, emptying the caches", e);
                // After clearing, _lastEventId is reset to null, so the next sync asks for the
                // change list with no position.
                invalidateCaches(subject);
                _lastEventId = null;
            }
        }

        public void forceContentRefresh(ContentId contentId, boolean deep, CMSubject subject)
                throws CMSServerException, CMSSecurityException {
            // Local copies are dropped before the wrapped refresh, so they stay dropped even if
            // the wrapped call fails.
            _repository._contentService.contentGone(contentId);
            _target.forceContentRefresh(contentId, deep, subject);
        }

        public void invalidateCaches(boolean alsoSync, CMSubject subject)
                throws CMSServerException {
            // Clearing first and then syncing advances _lastEventId past the pending events, whose
            // content the clear has already dropped, so later syncs do not handle them again.
            invalidateCaches(subject);

            if (alsoSync) {
                try {
                    syncCache(false, subject);
                } catch (CMSSecurityException e) {
                    // This method declares only CMSServerException, so a security failure is
                    // rethrown as one, keeping its status code, message and cause.
                    throw new CMSServerException(e.getStatusCode(), e.getMessage(), e);
                }
            }
        }

        /**
         * Empties every cache.
         */
        public void invalidateCaches(CMSubject subject) {
            // Clears all three memory caches; the subject is not used and _lastEventId is kept.
            _repository._contentService.clearCaches();
        }

        public void removeContentFromCache(ContentInfo contentInfo) {
            // Drops the content's whole entry, versions and lookups alike, by its content id.
            _repository._contentService.contentGone(contentInfo.getContentId());
        }

        /**
         * Drops the cached versions of the content, whose content info is stale now.
         */
        public void contentUpdated(RealContentId rcid) {
            // The real id is passed as it is; contentGone drops the content's entry in both
            // content caches.
            _repository._contentService.contentGone(rcid);
        }

        synchronized void enableCacheRefresh(final CMSubject subject) {
            // Only one timer exists at a time; a second enable while it runs changes nothing.
            if (_refreshTimer == null) {
                // A daemon timer, so it does not keep the JVM from exiting.
                _refreshTimer = new Timer("ContentCacheRefresh", true);
                _refreshTimer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            // Exceptions are logged here because one escaping a TimerTask would
                            // end the timer's thread and stop all later syncs.
                            syncCache(false, subject);
                        } catch (CMSSecurityException | RuntimeException e) {
                            LOG.log(Level.WARNING, "Cache refresh failed", e);
                        }
                    }
                }, _cacheUpdateInterval, _cacheUpdateInterval);
            }
        }

        synchronized void disableCacheRefresh() {
            if (_refreshTimer != null) {
                // A cancelled Timer cannot schedule again, so the field is cleared and the next
                // enable builds a new timer.
                _refreshTimer.cancel();
                _refreshTimer = null;
            }
        }
    }
}
