/*
 * Routes legacy and workflow service calls across several content repositories. For each call it
 * picks one repository from a major number carried by the call. That number comes from a content
 * id, from a transfer command or from the first major found in a search expression. The
 * constructor decides once whether each routing service exists, and the two getters hand it out as
 * an Object. Each inner router resolves the repository per call through the outer delegate(int
 * major), which is inherited from ContentRepositoryDelegating.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.client.ContentRepositoryClient;
import com.dorvavia.cm.search.db.Major;
import com.dorvavia.cm.search.db.ReferringTo;
import com.dorvavia.cm.search.db.SearchExpression;
import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.common.logging.LogUtil;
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
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.basic.server.ContentRepositoryDelegating;

import java.util.logging.Logger;

public class LegacyContentRepositoryDelegating extends ContentRepositoryDelegating
{
    @SuppressWarnings("unused")
    private final static Logger LOG = LogUtil.getLog();

    /**
     * Null when neither the default repository nor any listed repository exposes a workflow
     * service; otherwise a router that picks a repository per call.
     */
    protected WorkflowService _workflowService;

    /**
     * Null when neither the default repository nor any listed repository exposes a legacy service;
     * otherwise the DelegatingLegacyService router.
     */
    protected LegacyService _legacyService;

    /**
     * Requires a non-empty repositories array: element 0 is read for the superclass call, so an
     * empty array throws ArrayIndexOutOfBoundsException before any check here.
     */
    public LegacyContentRepositoryDelegating(ContentRepositoryClient defaultRepository,
            ContentRepository[] repositories)
    {
        super(repositories[0], defaultRepository, repositories);

        // The default repository is checked first; the loop runs only while nothing has been found
        // and stops at the first repository with a non-null service. Example: with three
        // repositories where only the second has one, indices 0 and 1 are checked and the loop
        // exits.
        boolean hasWorkflowService = defaultRepository.getContentRepository().getWorkflowService() != null;

        for (int i = 0; !hasWorkflowService && i < repositories.length; i++)
        {
            hasWorkflowService = repositories[i].getWorkflowService() != null;
        }

        // Only whether a router exists is decided here; which repository serves a call is chosen
        // on each call inside the router.
        _workflowService = hasWorkflowService ? new DelegatingWorkflowService() : null;

        boolean hasLegacyService = defaultRepository.getContentRepository().getLegacyService() != null;

        for (int i = 0; !hasLegacyService && i < repositories.length; i++)
        {
            hasLegacyService = repositories[i].getLegacyService() != null;
        }

        _legacyService = hasLegacyService ? new DelegatingLegacyService() : null;
    }

    public Object getWorkflowService()
    {
        return _workflowService;
    }

    public Object getLegacyService()
    {
        return _legacyService;
    }

    /**
     * Sends every LegacyService call to the legacy service of the repository chosen for a major
     * number, which is taken from the call's id, command or search expression.
     */
    private class DelegatingLegacyService implements LegacyService
    {
        /**
         * Sentinel for "no major found"; a real major equal to Integer.MIN_VALUE would be treated
         * as not found.
         */
        private static final int MAJOR_NOT_FOUND = Integer.MIN_VALUE;

        protected LegacyService delegate(int major)
        {
            // Uses the superclass's getLegacyService rather than this class's override: the
            // override returns this router itself, so calling it would recurse forever.
            if (major == MAJOR_NOT_FOUND)
            {
                return (LegacyService) LegacyContentRepositoryDelegating.super.getLegacyService();
            }

            return (LegacyService) LegacyContentRepositoryDelegating.this.delegate(major)
                    .getLegacyService();
        }

        protected LegacyService delegate(ContentId id)
        {
            return delegate(id.getMajor());
        }

        protected LegacyService delegate(SearchExpression searchExpression)
        {
            return delegate(getFirstUsedMajor(searchExpression));
        }

        /**
         * Walks the expression depth-first, left before right, and returns the first major it
         * meets, or MAJOR_NOT_FOUND; a null expression ends a branch. Example: if the left side
         * holds no major and the right side is a Major with majors {7, 9}, the result is 7.
         */
        private int getFirstUsedMajor(SearchExpression searchExpression)
        {
            int foundMajor = MAJOR_NOT_FOUND;

            if (searchExpression != null)
            {
                // A ReferringTo whose target is null does not stop the walk; it falls to the last
                // branch and its children are searched.
                if (searchExpression instanceof ReferringTo
                        && ((ReferringTo) searchExpression).referringTo != null)
                {
                    foundMajor = ((ReferringTo) searchExpression).referringTo.getMajor();
                }
                else if (searchExpression instanceof Major)
                {
                    Major m = (Major) searchExpression;

                    // A non-empty majors array takes precedence over the single major field, and
                    // only its first element is used.
                    if (m.majors != null && m.majors.length > 0)
                    {
                        foundMajor = m.majors[0];
                    }
                    else
                    {
                        foundMajor = m.major;
                    }
                }
                else
                {
                    foundMajor = getFirstUsedMajor(searchExpression.getLeft());

                    // The right side is searched only if the left gave nothing, so the leftmost
                    // major decides routing for the whole expression.
                    if (foundMajor == MAJOR_NOT_FOUND)
                    {
                        foundMajor = getFirstUsedMajor(searchExpression.getRight());
                    }
                }
            }

            return foundMajor;
        }

        /**
         * Routed by the major argument, so new content goes to the repository chosen for that
         * major.
         */
        public ContentTransferCommand createNewContent(int major, int fixedMinor, int fixedVersion,
                boolean versioned, int maxVersionInfoHistoryHint, CMSubject caller)
                throws CMSServerException, CMSSecurityException, CMSNotFoundException,
                CMSConflictException
        {
            return delegate(major).createNewContent(major, fixedMinor, fixedVersion, versioned,
                    maxVersionInfoHistoryHint, caller);
        }

        public ContentTransferCommand createContentTransferUpdateCommand(
                RealContentId latestCommittedId, ContentDataRead contentDataRead,
                boolean updateSuppliedContentData, int fixedVersion, CMSubject caller)
                throws CMSServerException, CMSSecurityException, CMSNotFoundException,
                CMSConflictException
        {
            return delegate(latestCommittedId).createContentTransferUpdateCommand(
                    latestCommittedId, contentDataRead, updateSuppliedContentData, fixedVersion,
                    caller);
        }

        public ContentTransfer[] batchCommit(ContentTransferCommand[] cmds,
                ContentTransferFilter filter, CMSubject caller) throws CMSSecurityException,
                CMSNotFoundException, CMSConflictException
        {
            // Every command goes to the repository chosen by the first command's major; a batch
            // with mixed majors is not split. Null or empty input returns null without contacting
            // any repository.
            if (cmds != null && cmds.length > 0)
            {
                return delegate(cmds[0].getMajor()).batchCommit(cmds, filter, caller);
            }

            return null;
        }

        public String getContentMetaDataComponent(ContentId id, String groupName, String name,
                CMSubject caller) throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(id).getContentMetaDataComponent(id, groupName, name, caller);
        }

        public String[] getContentMetaDataComponentGroupNames(ContentId id, CMSubject caller)
                throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(id).getContentMetaDataComponentGroupNames(id, caller);
        }

        public String[] getContentMetaDataComponentNames(ContentId id, String groupName,
                CMSubject caller) throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(id).getContentMetaDataComponentNames(id, groupName, caller);
        }

        public void setContentMetaDataComponent(ContentId id, String groupName, String name,
                String value, CMSubject caller) throws CMSSecurityException, CMSNotFoundException,
                CMSConflictException
        {
            delegate(id).setContentMetaDataComponent(id, groupName, name, value, caller);
        }

        /**
         * Routed by the command's own major; a null command throws NullPointerException here.
         */
        public ContentTransfer legacySave(ContentTransferCommand content,
                ContentTransferFilter filter, CMSubject caller) throws CMSServerException,
                CMSSecurityException, CMSNotFoundException, CMSConflictException
        {
            return delegate(content.getMajor()).legacySave(content, filter, caller);
        }

        public ContentTransfer legacyLoad(RealContentId contentId, ContentTransferFilter filter,
                CMSubject caller) throws CMSServerException, CMSSecurityException
        {
            return delegate(contentId).legacyLoad(contentId, filter, caller);
        }

        public ContentInfo loadContentInfo(ContentId id, CMSubject caller) throws CMSSecurityException
        {
            return delegate(id).loadContentInfo(id, caller);
        }

        public RealContentId getLatestVersion(ContentId id, CMSubject caller)
                throws CMSSecurityException
        {
            return delegate(id).getLatestVersion(id, caller);
        }

        public ContentHistory loadContentHistory(ContentId id, CMSubject subject)
                throws CMSServerException, CMSSecurityException
        {
            return delegate(id).loadContentHistory(id, subject);
        }

        /**
         * The external id is a string with no major of its own, so the major argument alone
         * selects the repository.
         */
        public ContentId translateExternalId(int major, String externalId, CMSubject caller)
                throws CMSServerException, CMSSecurityException
        {
            return delegate(major).translateExternalId(major, externalId, caller);
        }

        /**
         * Search calls are routed by the first major in the expression; when there is none, the
         * superclass's legacy service handles the query.
         */
        public int countContentIdsBySearchExpression(SearchExpression searchExpr,
                CMSubject subject) throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(searchExpr).countContentIdsBySearchExpression(searchExpr, subject);
        }

        public Object[] findContentIdsBySearchExpression(SearchExpression searchExpr,
                CMSubject subject) throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(searchExpr).findContentIdsBySearchExpression(searchExpr, subject);
        }

        public Object[] findContentIdsBySearchExpression(SearchExpression searchExpr, int limit,
                int offset, CMSubject subject) throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(searchExpr).findContentIdsBySearchExpression(searchExpr, limit, offset, subject);
        }

        public Object[] getSecurityChildren(ContentId inContentId, CMSubject subject)
                throws CMSSecurityException, CMSNotFoundException
        {
            return delegate(inContentId).getSecurityChildren(inContentId, subject);
        }

        public Object[] getReferringContentIds(ContentId inContentId, int versionFlag,
                String groupName, String name, CMSubject subject) throws CMSSecurityException,
                CMSNotFoundException
        {
            return delegate(inContentId).getReferringContentIds(inContentId, versionFlag,
                    groupName, name, subject);
        }
    }

    /**
     * Routes workflow calls by the major of the content or workflow id. Unlike the legacy router,
     * it has no fallback for a missing major.
     */
    private class DelegatingWorkflowService implements WorkflowService
    {
        protected WorkflowService delegate(int major)
        {
            return (WorkflowService) LegacyContentRepositoryDelegating.this.delegate(major)
                    .getWorkflowService();
        }

        public WorkflowInfo getWorkflowInfo(RealContentId workflowId, CMSubject subject)
                throws CMSServerException, CMSSecurityException
        {
            // Routed by the workflow id's major, not by a content id.
            return delegate(workflowId.getMajor()).getWorkflowInfo(workflowId, subject);
        }

        public ContentWorkflowInfo getContentWorkflowInfo(ContentId contentId, CMSubject subject)
                throws CMSServerException, CMSSecurityException
        {
            return delegate(contentId.getMajor()).getContentWorkflowInfo(contentId, subject);
        }

        public VersionWorkflowInfo getVersionWorkflowInfo(RealContentId contentId,
                CMSubject subject) throws CMSServerException, CMSSecurityException
        {
            return delegate(contentId.getMajor()).getVersionWorkflowInfo(contentId, subject);
        }

        /**
         * Routed by the content id's major; the workflow id is passed along untouched even if its
         * major differs.
         */
        public void setContentWorkflowId(RealContentId contentId, RealContentId workflowId,
                CMSubject subject) throws CMSServerException, CMSSecurityException,
                CMSConflictException, CMSNotFoundException
        {
            delegate(contentId.getMajor()).setContentWorkflowId(contentId, workflowId, subject);
        }

        public void doContentWorkflowAction(RealContentId contentId, WorkflowAction action,
                CMSubject subject) throws CMSServerException, CMSSecurityException,
                CMSConflictException, CMSNotFoundException
        {
            delegate(contentId.getMajor()).doContentWorkflowAction(contentId, action, subject);
        }
    }
}
