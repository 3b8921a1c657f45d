/*
 * Declares the operations of a legacy content service. These cover creating and committing
 * transfer commands and reading and writing metadata components. They also cover loading content,
 * info, history and latest versions, translating external ids, searching and listing security
 * children and referring ids. Every method takes the calling subject. In this package the
 * interface is implemented by a per-major router in LegacyContentRepositoryDelegating, by a
 * pass-through wrapper in LegacyServiceInterceptor, and by a timed proxy built in
 * LegacyContentRepositoryTiming.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.search.db.SearchExpression;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.content.ContentDataRead;
import com.dorvavia.service.cm.api.content.ContentHistory;
import com.dorvavia.service.cm.api.content.ContentInfo;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;

public interface LegacyService
{
    /**
     * Both are int constants equal to -1; as interface fields they are implicitly public static
     * final and shared by every implementation and caller.
     */
    public static final int DEFAULT_MINOR = -1;
    public static final int DEFAULT_VERSION = -1;

    /**
     * In the delegating router the major argument alone selects the repository; the returned
     * command can be handed to batchCommit or legacySave, which route by the command's getMajor().
     */
    public ContentTransferCommand createNewContent(int major,
                                                   int fixedMinor,
                                                   int fixedVersion,
                                                   boolean versioned,
                                                   int maxVersionInfoHistoryHint,
                                                   CMSubject caller)
        throws CMSServerException,
               CMSSecurityException,
               CMSNotFoundException,
               CMSConflictException;

    /**
     * The router routes this by latestCommittedId's major, so the update command is built by the
     * repository chosen for that id.
     */
    public ContentTransferCommand createContentTransferUpdateCommand(RealContentId latestCommittedId,
                                                                     ContentDataRead contentDataRead,
                                                                     boolean updateSuppliedContentData,
                                                                     int fixedVersion,
                                                                     CMSubject caller)
        throws CMSServerException,
               CMSSecurityException,
               CMSNotFoundException,
               CMSConflictException;

    /**
     * The router sends a whole batch by the first command's major and returns null for a null or
     * empty array; the interceptor forwards the array unchanged.
     */
    public ContentTransfer[] batchCommit(ContentTransferCommand[] cmds,
                                         ContentTransferFilter filter,
                                         CMSubject caller)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSConflictException,
               CMSServerException;

    /**
     * The four metadata methods address a value by id, group name and name; the router picks the
     * repository from the id's major.
     */
    public String getContentMetaDataComponent(ContentId id,
                                              String groupName,
                                              String name,
                                              CMSubject caller)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    public String[] getContentMetaDataComponentGroupNames(ContentId id, CMSubject caller)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    public String[] getContentMetaDataComponentNames(ContentId id,
                                                     String groupName,
                                                     CMSubject caller)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    public void setContentMetaDataComponent(ContentId id,
                                            String groupName,
                                            String name,
                                            String value,
                                            CMSubject caller)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSConflictException,
               CMSServerException;

    public ContentTransfer legacySave(ContentTransferCommand content,
                                      ContentTransferFilter filter,
                                      CMSubject caller)
        throws CMSServerException,
               CMSSecurityException,
               CMSNotFoundException,
               CMSConflictException;

    /**
     * Takes a RealContentId, like createContentTransferUpdateCommand, while the info,
     * latest-version and history reads accept a plain ContentId.
     */
    public ContentTransfer legacyLoad(RealContentId contentId,
                                      ContentTransferFilter filter,
                                      CMSubject caller)
        throws CMSServerException,
               CMSSecurityException;

    public ContentInfo loadContentInfo(ContentId id, CMSubject caller)
        throws CMSSecurityException,
               CMSServerException;

    public RealContentId getLatestVersion(ContentId id, CMSubject caller)
        throws CMSSecurityException,
               CMSServerException;

    public ContentHistory loadContentHistory(ContentId id, CMSubject subject)
        throws CMSServerException,
               CMSSecurityException;

    /**
     * The major is passed separately because the external id string carries none, and the router
     * uses it to select the repository.
     */
    public ContentId translateExternalId(int major, String externalId, CMSubject caller)
        throws CMSServerException,
               CMSSecurityException;

    /**
     * Each search method takes one SearchExpression; the router routes the whole query by the
     * leftmost major in it, so a query naming several majors reaches a single repository.
     */
    public int countContentIdsBySearchExpression(SearchExpression searchExpr,
                                                 CMSubject subject)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    public Object[] findContentIdsBySearchExpression(SearchExpression searchExpr,
                                                     CMSubject subject)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    /**
     * The paged overload adds limit and offset, which both implementations here pass through
     * unchanged.
     */
    public Object[] findContentIdsBySearchExpression(SearchExpression searchExpr,
                                                     int limit,
                                                     int offset,
                                                     CMSubject subject)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    public Object[] getSecurityChildren(ContentId inContentId, CMSubject subject)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;

    /**
     * The router routes this by inContentId's major; versionFlag, groupName and name are passed
     * through without interpretation.
     */
    public Object[] getReferringContentIds(ContentId inContentId,
                                           int versionFlag,
                                           String groupName,
                                           String name,
                                           CMSubject subject)
        throws CMSSecurityException,
               CMSNotFoundException,
               CMSServerException;
}
