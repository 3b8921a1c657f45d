/*
 * Passes every ContentRepository call on to a fixed target repository and returns the target's own
 * services and values unchanged. Subclasses replace single getters, as ContentRepositoryCaching
 * does for the content and management services, and reach the unwrapped target through getTarget.
 */
package com.dorvavia.service.cm.basic.server;

import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.IdFactory;
import com.dorvavia.service.cm.api.SecurityService;
import com.dorvavia.service.cm.api.batch.BatchService;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.MajorService;
import com.dorvavia.service.cm.api.file.FileService;
import com.dorvavia.service.cm.api.lock.LockService;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.search.SearchService;
import com.dorvavia.service.cm.api.server.ContentRepository;

/**
 * A content repository that passes each call to a target repository; subclasses override what
 * they intercept.
 */
public class ContentRepositoryIntercepting implements ContentRepository {
    private final ContentRepository _target;

    public ContentRepositoryIntercepting(ContentRepository target) {
        _target = target;
    }

    /**
     * Lets subclasses reach the wrapped repository directly, past their own overrides.
     */
    public ContentRepository getTarget() {
        return _target;
    }

    public int[] getHandledMajorsIds() throws CMSServerException {
        return _target.getHandledMajorsIds();
    }

    public Object getLegacyService() {
        return _target.getLegacyService();
    }

    public IdFactory getIdFactory() {
        return _target.getIdFactory();
    }

    public SecurityService getSecurityService() {
        return _target.getSecurityService();
    }

    public FileService getFileService() {
        return _target.getFileService();
    }

    public MajorService getMajorService() {
        return _target.getMajorService();
    }

    /**
     * Overridden in ContentRepositoryCaching, which returns its caching service instead.
     */
    public ContentService getContentService() {
        return _target.getContentService();
    }

    public LockService getLockService() {
        return _target.getLockService();
    }

    /**
     * Not overridden by the caching subclass, which reads its change list from this target's batch
     * service.
     */
    public BatchService getBatchService() {
        return _target.getBatchService();
    }

    public SearchService getSearchService() {
        return _target.getSearchService();
    }

    /**
     * Also overridden in ContentRepositoryCaching, so management calls made there update its
     * caches.
     */
    public ManagementService getManagementService() {
        return _target.getManagementService();
    }

    public Object getWorkflowService() {
        return _target.getWorkflowService();
    }
}
