package com.dorvavia.service.cm.api.server;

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

/**
 * This is the entry point for all content repository services. getFileService returns the same
 * instance as DerivedFileCache.getFileService.
 */
public interface ContentRepository {
	/** Returns the majors ids for all groups loaded into the cluster that
	 * this content repository instance is a part of.
	 *
	 * @throws CMSServerException if the majors ids could not be retrieved.
	 */
	public int[] getHandledMajorsIds() throws CMSServerException;

    /**
     * The legacy and workflow services are returned untyped, so callers must cast them.
     */
    Object getLegacyService();

	public IdFactory getIdFactory();

    public SecurityService getSecurityService();

    public FileService getFileService();

    public MajorService getMajorService() ;

    public ContentService getContentService();

    public LockService getLockService();

    public BatchService getBatchService();

    public SearchService getSearchService();

    public ManagementService getManagementService();

	public Object getWorkflowService();

}
