/*
 * Wraps one LegacyService and forwards every call to it with the same arguments. It returns the
 * target's result and lets the target's exceptions pass through. getTarget exposes the wrapped
 * instance. The class is public and not final, so a subclass can override selected methods and
 * keep plain forwarding for the rest.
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

/**
 * Delegates each method call to the legacyService passed in the constructor.
 */
public class LegacyServiceInterceptor implements LegacyService
{
	/**
	 * Set once in the constructor and never replaced; it is not checked for null, so a null target
	 * fails with NullPointerException on the first forwarded call.
	 */
	private final LegacyService legacyService;

	public LegacyServiceInterceptor(LegacyService legacyService)
	{
		this.legacyService = legacyService;
	}
	
	/**
	 * Returns the wrapped service itself, which lets a caller step past this wrapper one level per
	 * call.
	 */
	public LegacyService getTarget()
	{
		return legacyService;
	}

	public ContentTransferCommand createNewContent(int major, int fixedMinor,
			int fixedVersion, boolean versioned, int maxVersionInfoHistoryHint,
			CMSubject caller) throws CMSServerException, CMSSecurityException,
			CMSNotFoundException, CMSConflictException
	{
		return legacyService.createNewContent(major, fixedMinor, fixedVersion,
				versioned, maxVersionInfoHistoryHint, caller);
	}

	public ContentTransferCommand createContentTransferUpdateCommand(
			RealContentId latestCommittedId, ContentDataRead contentDataRead,
			boolean updateSuppliedContentData, int fixedVersion, CMSubject caller)
			throws CMSServerException, CMSSecurityException,
			CMSNotFoundException, CMSConflictException
	{
		return legacyService.createContentTransferUpdateCommand(
				latestCommittedId, contentDataRead, updateSuppliedContentData,
				fixedVersion, caller);
	}

	/**
	 * Null or empty arrays reach the target as they are; unlike the delegating router, this method
	 * never returns null on its own.
	 */
	public ContentTransfer[] batchCommit(ContentTransferCommand[] cmds,
			ContentTransferFilter filter, CMSubject caller)
			throws CMSSecurityException, CMSNotFoundException,
			CMSConflictException
	{
		return legacyService.batchCommit(cmds, filter, caller);
	}

	public String getContentMetaDataComponent(ContentId id, String groupName,
			String name, CMSubject caller) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.getContentMetaDataComponent(id, groupName, name,
				caller);
	}

	public String[] getContentMetaDataComponentNames(ContentId id,
			String groupName, CMSubject caller) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.getContentMetaDataComponentNames(id, groupName,
				caller);
	}

	public String[] getContentMetaDataComponentGroupNames(ContentId id,
			CMSubject caller) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.getContentMetaDataComponentGroupNames(id, caller);
	}

	public void setContentMetaDataComponent(ContentId id, String groupName,
			String name, String value, CMSubject caller)
			throws CMSSecurityException, CMSNotFoundException,
			CMSConflictException
	{
		legacyService.setContentMetaDataComponent(id, groupName, name, value,
				caller);
	}

	/**
	 * Forwards without reading the command's major; any routing is left to the target.
	 */
	public ContentTransfer legacySave(ContentTransferCommand content,
			ContentTransferFilter filter, CMSubject caller)
			throws CMSServerException, CMSSecurityException,
			CMSNotFoundException, CMSConflictException
	{
		return legacyService.legacySave(content, filter, caller);
	}

	public ContentTransfer legacyLoad(RealContentId contentId,
			ContentTransferFilter filter, CMSubject caller)
			throws CMSServerException, CMSSecurityException
	{
		return legacyService.legacyLoad(contentId, filter, caller);
	}

	public ContentInfo loadContentInfo(ContentId id, CMSubject caller)
			throws CMSSecurityException
	{
		return legacyService.loadContentInfo(id, caller);
	}

	public RealContentId getLatestVersion(ContentId id, CMSubject caller)
			throws CMSSecurityException
	{
		return legacyService.getLatestVersion(id, caller);
	}

	public ContentHistory loadContentHistory(ContentId id, CMSubject subject)
			throws CMSServerException, CMSSecurityException
	{
		return legacyService.loadContentHistory(id, subject);
	}

	/**
	 * The major is forwarded as given and never inspected here.
	 */
	public ContentId translateExternalId(int major, String externalId,
			CMSubject caller) throws CMSServerException, CMSSecurityException
	{
		return legacyService.translateExternalId(major, externalId, caller);
	}

	public int countContentIdsBySearchExpression(SearchExpression searchExpr,
			CMSubject subject) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.countContentIdsBySearchExpression(searchExpr,
				subject);
	}

	public Object[] findContentIdsBySearchExpression(
			SearchExpression searchExpr, CMSubject subject)
			throws CMSSecurityException, CMSNotFoundException
	{
		return legacyService.findContentIdsBySearchExpression(searchExpr,
				subject);
	}

	/**
	 * limit and offset are not checked, so zero or negative values reach the target unchanged.
	 */
	public Object[] findContentIdsBySearchExpression(
			SearchExpression searchExpr, int limit, int offset,
			CMSubject subject) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.findContentIdsBySearchExpression(searchExpr,
				limit, offset, subject);
	}

	public Object[] getSecurityChildren(ContentId inContentId,
			CMSubject subject) throws CMSSecurityException,
			CMSNotFoundException
	{
		return legacyService.getSecurityChildren(inContentId, subject);
	}

	/**
	 * versionFlag, groupName and name pass through unchanged, so their meaning is defined entirely
	 * by the target.
	 */
	public Object[] getReferringContentIds(ContentId inContentId,
			int versionFlag, String groupName, String name, CMSubject subject)
			throws CMSSecurityException, CMSNotFoundException
	{
		return legacyService.getReferringContentIds(inContentId, versionFlag,
				groupName, name, subject);
	}
}
