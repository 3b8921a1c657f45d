/*
 * Extends the caching repository with wrappers around the legacy and workflow services and keeps
 * the workflow cache in step with the content caches. The constructor wraps each service the
 * repository offers and leaves the field null otherwise; the two factory overrides return listener
 * subclasses in place of the base ones. Content evictions and lookup updates clear the workflow
 * entry for the same content, workflow changes evict the lookup entry, and a full cache
 * invalidation also clears the workflow cache. Legacy saves and batch commits feed their results
 * into the management and content caches.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.cm.client.FilenameEncoding;
import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.management.DetailLevel;
import com.dorvavia.management.ServiceControl;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.StatusCode;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.basic.content.ContentServiceCaching;
import com.dorvavia.service.cm.basic.server.ContentRepositoryCaching;
import com.dorvavia.service.cm.standard.content.StdContentTransferFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class LegacyContentRepositoryCaching extends ContentRepositoryCaching
{
    /**
     * Null when the repository has no legacy service; the same holds for the workflow field below.
     */
    protected final LegacyServiceListener _legacyService;
    protected final WorkflowServiceListener _workflowService;

    public LegacyContentRepositoryCaching(ContentRepository repository,
            ServiceControl serviceControl, String beanGroup, int primaryView,
            int contentMemoryCacheSize, long contentMemoryCacheTimeout,
            int lookupMemoryCacheSize, long lookupMemoryCacheTimeout,
            long contentCacheUpdateInterval, File contentDiskCache,
            int maxPersistentVersions, int externalIdMemoryCacheSize,
            long externalIdMemoryCacheTimeout, boolean preAllocIds,
            int lockMemoryCacheSize, long lockMemoryCacheTimeout,
            File filesDiskCache, long filesCacheTimeout,
            int fileInfoMemoryCacheSize, FilenameEncoding filenameEncoding, int workflowCacheSize)
            throws IOException
    {
        super(
            repository,
            serviceControl,
            beanGroup,
            primaryView,
            contentMemoryCacheSize,
            contentMemoryCacheTimeout,
            lookupMemoryCacheSize,
            lookupMemoryCacheTimeout,
            contentCacheUpdateInterval,
            contentDiskCache,
            maxPersistentVersions,
            externalIdMemoryCacheSize,
            externalIdMemoryCacheTimeout,
            preAllocIds,
            lockMemoryCacheSize,
            lockMemoryCacheTimeout,
            filesDiskCache,
            filesCacheTimeout,
            fileInfoMemoryCacheSize,
            filenameEncoding);
        
        // The cast expects a LegacyService or null; any other type throws ClassCastException.
        LegacyService originalLegacyService = (LegacyService) repository.getLegacyService();
        
        _legacyService = (originalLegacyService != null) ?
                new LegacyServiceListener(originalLegacyService) : null;
                
        WorkflowService originalWorkflowService = (WorkflowService) repository.getWorkflowService();
                
        // workflowCacheSize goes only to this wrapper; the base constructor never receives it.
        _workflowService = (originalWorkflowService != null) ?
                new WorkflowServiceListener(originalWorkflowService, workflowCacheSize) : null;
        
    }
    
    /**
     * The listener constructor takes the external-id cache size and timeout before contentRootDir,
     * unlike this method's parameter order, so the arguments are reordered here.
     */
    protected ContentServiceCaching createContentService(ContentService contentService,
                                           int contentMemorySize,
                                           long contentMemoryTimeout,
                                           int lookupMemorySize,
                                           long lookupMemoryTimeout,
                                           File contentRootDir,
                                           int maxPersistentVersions,
                                           int externalIdMemorySize,
                                           long externalIdMemoryTimeout,
                                           boolean preAllocIds)
                                           throws IOException
    {
        return new ContentLegacyServiceListener(contentService,
                                           contentMemorySize,
                                           contentMemoryTimeout,
                                           lookupMemorySize,
                                           lookupMemoryTimeout,
                                           externalIdMemorySize,
                                           externalIdMemoryTimeout,
                                           contentRootDir,
                                           maxPersistentVersions,
                                           preAllocIds);        
    }
    
    protected ManagementServiceListener createManagementService(
            ManagementService originalService, int primaryViewId,
            long cacheUpdateInterval, File contentRootDir) throws IOException
    {
        return new ManagementLegacyServiceListener(originalService, primaryViewId, 
                cacheUpdateInterval, contentRootDir);
    }

    /**
     * Returns the wrapper rather than the repository's original service, or null when there was
     * none.
     */
    public final Object getLegacyService()
    {
        return _legacyService;
    }
    
    public final Object getWorkflowService()
    {
        return _workflowService;
    }
    
    @Override
    public DescriptiveManagedBean[] getDetailedManagedBeans()
    {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow.
        ArrayList<DescriptiveManagedBean> beans = new ArrayList<DescriptiveManagedBean>(
                Arrays.asList(super.getDetailedManagedBeans()));
        
        if (_workflowService != null) {
            // The workflow cache's memory statistics are published as a FINE-level bean only when
            // a workflow service exists.
            addMBean(beans, null, _workflowService.getMemoryStatistics(),
                    "MemoryContentWorkflowInfoCache", DetailLevel.FINE);
        }
        
        return beans.toArray(new DescriptiveManagedBean[beans.size()]);
    }
    
    /**
     * Does nothing when the repository had no workflow service, so the listeners below can call it
     * unconditionally.
     */
    public void clearWorkflowInfoCache(ContentId cid)
    {
        if (_workflowService != null) {
            _workflowService.removeFromCache(cid);
        }
    }
    
    /**
     * Makes every content eviction or lookup update also drop the workflow info cached for that
     * content, after the base cache work has run.
     */
    public class ContentLegacyServiceListener extends ContentServiceListener
    {
        public ContentLegacyServiceListener(ContentService contentService,
                                      int contentMemoryCacheSize,
                                      long contentMemoryCacheTimeout,
                                      int lookupMemoryCacheSize,
                                      long lookupMemoryCacheTimeout,
                                      int externalIdMemoryCacheSize,
                                      long externalIdMemoryTimeoutTime,
                                      File contentRootDir,
                                      int maxPersistentVersions,
                                      boolean preAllocIds) throws IOException
        {
            super(LegacyContentRepositoryCaching.this,
                    contentService,
                  contentMemoryCacheSize,
                  contentMemoryCacheTimeout,
                  lookupMemoryCacheSize,
                  lookupMemoryCacheTimeout,
                  externalIdMemoryCacheSize,
                  externalIdMemoryTimeoutTime,
                  contentRootDir,
                  maxPersistentVersions,
                  preAllocIds);
        }
        
        @Override
        public void contentGone(ContentId cid)
        {
            super.contentGone(cid);

            LegacyContentRepositoryCaching.this.clearWorkflowInfoCache(cid);
        }

        @Override
        public void removeFromLookupCache(ContentId cid)
        {
            super.removeFromLookupCache(cid);
            
            LegacyContentRepositoryCaching.this.clearWorkflowInfoCache(cid);
        }
        
        @Override
        public void updateLookupCache(RealContentId rcid, Integer viewId,
                int statusCode)
        {
            super.updateLookupCache(rcid, viewId, statusCode);
            
            // The RealContentId is passed whole as the content id whose workflow entry is cleared.
            LegacyContentRepositoryCaching.this.
                clearWorkflowInfoCache(rcid);
        }
    }
    
    /**
     * After a workflow id change or workflow action returns normally, evicts the content's lookup
     * entry; if the call throws, nothing is evicted. When _contentService is a
     * ContentLegacyServiceListener, that eviction also clears this content's workflow entry
     * through clearWorkflowInfoCache.
     */
    public class WorkflowServiceListener
	    extends WorkflowServiceCaching
    {
        public WorkflowServiceListener(WorkflowService original, int workflowServiceCacheSize)
        {
            super(original, workflowServiceCacheSize);
        }

        @Override
        public void setContentWorkflowId(RealContentId rcid,
                RealContentId wrcid, CMSubject subject)
                                                        throws CMSServerException,
                                                        CMSSecurityException,
                                                        CMSConflictException,
                                                        CMSNotFoundException {
            super.setContentWorkflowId(rcid, wrcid, subject);
            
            _contentService.removeFromLookupCache(rcid.getContentId());
        }

        @Override
        public void doContentWorkflowAction(RealContentId rcid,
                WorkflowAction action, CMSubject subject)
                                                          throws CMSServerException,
                                                          CMSSecurityException,
                                                          CMSConflictException,
                                                          CMSNotFoundException {
            super.doContentWorkflowAction(rcid, action, subject);
            
            _contentService.removeFromLookupCache(rcid.getContentId());
            
        }
    }

    
    protected class ManagementLegacyServiceListener extends ManagementServiceListener
    {
        public ManagementLegacyServiceListener(ManagementService target,
                int primaryView, long cacheUpdateInterval, File cacheRootDir) throws IOException
        {
            super(LegacyContentRepositoryCaching.this, target, primaryView,
                    cacheUpdateInterval, cacheRootDir);
        }

        @Override
        public void invalidateCaches(CMSubject subject)
        {
            // The base invalidation runs first, then the whole workflow cache is cleared, whatever
            // the subject.
            super.invalidateCaches(subject);
            
            if (_workflowService != null) {
                _workflowService.clearCache();
            }
        }
    }


    public class LegacyServiceListener extends LegacyServiceInterceptor
    {
        public LegacyServiceListener(LegacyService legacyService)
        {
            super(legacyService);
        }

        /**
         * ANDs the caller's filter with INFO_FILTER before saving, then evicts the saved content
         * from the management cache using the returned content info. Any exception from the save
         * propagates before the eviction.
         */
        private ContentTransfer legacySaveInternal(
                ContentTransferCommand content, ContentTransferFilter filter,
                CMSubject subject) throws CMSServerException,
                CMSSecurityException, CMSNotFoundException,
                CMSConflictException
        {
            ContentTransfer ct =
                    super.legacySave(content,
                            StdContentTransferFilter.INFO_FILTER.and(filter),
                            subject);
                
                    _managementService.removeContentFromCache(ct.getContentInfo());
                                
                    return ct;
        }
        
        @Override
        public ContentTransfer legacySave(ContentTransferCommand content,
                ContentTransferFilter filter, CMSubject subject)
                    throws CMSServerException, CMSSecurityException,
                           CMSNotFoundException, CMSConflictException
        {
            String externalId = content.getExternalId();
            
            if (null != externalId) {
                // Serialize saves sharing an external id; drop the cached mapping if the save fails
                Object lock = _contentService.getSharedExternalIdLock(externalId);

                // The lock comes from the content service, so any other code holding the same
                // shared lock for this external id is excluded too.
                synchronized (lock) {
                    try {
                        return legacySaveInternal(content, filter, subject);
                    }
                    catch(CMSSecurityException e) {
                        _contentService.removeFromExternalIdCache(externalId);
                        throw(e);
                    }
                    catch (CMSConflictException e) {
                        _contentService.removeFromExternalIdCache(externalId);
                        throw(e);
                    }
                }
            } else {
                // Without an external id there is no shared lock to take, so the save runs
                // unsynchronized.
                return legacySaveInternal(content, filter, subject);
            }
        }
        

        @Override
        public ContentTransfer[] batchCommit(ContentTransferCommand[] cmds,
                ContentTransferFilter filter, CMSubject caller)
                throws CMSSecurityException, CMSNotFoundException,
                CMSConflictException {
            // A single command goes through the content service's commit with the caller's filter.
            // An empty array falls to the batch branch.
            if (cmds.length == 1) {
                return new ContentTransfer[] {_contentService.commit(cmds[0], filter, caller)};
            } else {
                // The batch always requests ALL_FILTER, ignoring the caller's filter, and these
                // transfers are what the caller gets back.
                ContentTransfer[] result = super.batchCommit(cmds, StdContentTransferFilter.ALL_FILTER, caller);
                
                for (ContentTransfer ct : result) {
                    // Failed entries are skipped. For each OK one, the management service is told
                    // of the update, the version is added to the content cache and the stale
                    // lookup entry is dropped, in that order.
                    if (StatusCode.isOk(ct.getStatusCode())) {
                        RealContentId rcid = ct.getRealContentId();

                        _managementService.contentUpdated(rcid);
                        _contentService.addContentVersionToCache(ct);
                        _contentService.removeFromLookupCache(rcid.getContentId());
                    }
                }
                
                return result;
            }
        }

        @Override
        public ContentId translateExternalId(int major, String externalId,
                CMSubject caller) throws CMSServerException,
                CMSSecurityException {
            // The major argument is unused; the content service translates the external id for the
            // caller.
            return _contentService.translateExternalId(externalId, caller);
        }
    }
}
