package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * Interface for utility wrappers of functional content access.
 */
public interface ContentService
{
    /**
     * Defines a view that selects all views.
     */
    final static int ALL_VIEW = -1;

    /**
     * Defines a "fallback" view number.
     */
    final static int MAIN_VIEW = 0;

    /**
     * Defines a read-only "fallback" view number.
     */
    final static int MAIN_PUBLIC_VIEW = 1;
    
    /**
     * Uses latest committed version of specified content.
     */
    final static long NOW = -1L;

    /**
     * Named values for the boolean versioned flag, as passed to createNewContent.
     */
    public final static boolean VERSIONED = true;
    public final static boolean UNVERSIONED = false;

    /**
     * Version history limits for maxVersionInfoHistory: 0 uses the default length and -1 means no
     * limit.
     */
    public final static int DEFAULT_VERSION_INFO_HISTORY = 0;
    public final static int UNLIMITED_VERSION_INFO_HISTORY = -1;

    /**
     * Named flag values. Here false means copy the content data and true means reference it.
     */
    public final static boolean COPY_CONTENT_DATA = false;
    public final static boolean REFERENCE_CONTENT_DATA = true;

    /**
     * Get content info, version info and/or content data in one call.
     *
     * @param contentid The original contentid of the root content.
     * @param view Specification of view to use (appropriate sector of ACLs etc.).
     * @param timestamp Time to get the content version at, <code>NOW</code>
     * for the latest committed version.
     * @param filter Select which content parts to include in result.
     * @return Response for all selected content parts.
     *
     * @see BatchService
     */
    public ContentTransfer getContent(ContentId contentid,
                                      int view,
                                      long timestamp,
                                      ContentTransferFilter filter,
                                      CMSubject caller)
        throws CMSServerException, CMSSecurityException;
	
    /**
     * Get content info, version info and/or content data in one call.
     *
     * @param contentid The original contentid of the root content.
     * @param filter Select which content parts to include in result.
     * @return Response for all selected content parts.
     */
    public ContentTransfer getContent(RealContentId contentid,
                                      ContentTransferFilter filter,
                                      CMSubject caller)
        throws CMSServerException, CMSSecurityException;
    
    /**
     * Send a commit request over the service boundary. The marked operations
     * are performed in a jointly transaction and all contents changed in this
     * commit are stamped with an identical timestamp - may be used to update
     * related or depending contents. Use only the commandlist and modify 
     * interface on the server side.
     *
     * @param criu
     * @return The sent commandlist with resolved RealIDs and possible
     * content view changes and external id updates (from system handled
     * functions).
     */
    public ContentTransfer commit(ContentTransferCommand criu,
                                  ContentTransferFilter filter,
                                  CMSubject caller)
        throws CMSServerException, CMSSecurityException,
               CMSNotFoundException, CMSConflictException;

    /**
     * Create a new content transfer object with new content identity.
     *
     * @param major The content major to use for new identity. Absolute.
     * @param versioned Determinies if this is a versioned content or not.
     * 	Unversioned content cannot be committed!
     * @param maxVersionInfoHistory The maximum lenght of version info history
     *  to store.
     */
    public ContentTransferCommand createNewContent(int major,
                                                   boolean versioned,
                                                   int maxVersionInfoHistory,
                                                   CMSubject caller)
        throws CMSServerException, CMSSecurityException,
               CMSNotFoundException, CMSConflictException;

    /**
     * Create a transfer object for updating an existing content.
     *
     * @param realid Complete contentid of the version used as basis.
     * @param cd Content data to set or <code>null</code> if no contentdata
     *  should be set.
     * @param keeplock Decides if the lock to existing content should be kept on
     * server side or not
     */
    public ContentTransferCommand
    createContentTransferUpdateCommand(RealContentId realid,
                                       ContentDataRead cd,
                                       boolean keeplock,
                                       CMSubject caller)
        throws CMSServerException, CMSSecurityException,
               CMSNotFoundException, CMSConflictException;

    /**
     * Create a filter for appending content parts information to apply on a
     * content transfer.
     *
     * @param info Get new content info from server.
     * @param version Get new version info from server.
     * @param content Get new content data from server.
     */
    public ContentTransferFilter createContentTransferFilter(boolean info,
                                                             boolean version,
                                                             boolean content)
        throws CMSServerException;

    /**
     * Delete content version over the service boundary.
     *
     * @param caller Identity of the caller.
     * @param realId Version of the current content requested to removed.
     */
    public void removeContentVersion(RealContentId realId, CMSubject caller)
        throws CMSServerException, CMSSecurityException,
               CMSNotFoundException, CMSConflictException;

    /**
     * Delete content over the service boundary. <b>All</b> versions are
     * removed in the same operation.
     *
     * @param caller Identity of the caller.
     * @param contentId The content requested to be removed.
     * @return A list of the entire content versions removed.
     */
    public RealContentId[] removeContent(ContentId contentId, CMSubject caller)
        throws CMSServerException, CMSSecurityException,
               CMSNotFoundException, CMSConflictException;

    /**
     * Resolves an external id to the content id it maps to.
     */
    public ContentId translateExternalId(String externalId, CMSubject caller)
        throws CMSServerException, CMSSecurityException;

    /**
     * Gets the content info and version list for a content.
     */
    public ContentHistory getContentHistory(ContentId cid, CMSubject caller)
        throws CMSServerException, CMSSecurityException;
}
