package com.dorvavia.service.cm.api.management;

import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;

/**
 * Cache operations range from light to heavy: forceContentRefresh touches one content tree,
 * syncCache the whole cache, and invalidateCaches drops all loaded data.
 */
public interface ManagementService {
	/**
	 * Reload content from storage in order to reflect any externally made
	 * changes to the content.
	 *
	 * @param force
	 *            force a complete resync of the cache instead of just syncing
	 *            actual changes. Will take longer time and should be used
	 *            carefully.
	 * @param subject
	 *            caller subject
	 */
	void syncCache(boolean force, CMSubject subject)
			throws CMSServerException, CMSSecurityException;

	/**
	 * Forces a content to reload its state from the content storage to reflect
	 * any external changes to the content. Use syncCache to force the cache to
	 * reflect the state of the database or invalidateCaches for completely
	 * removing all data in the cache.
	 *
	 * @param contentId
	 *            the id of the root content tree to get data for.
	 * @param deep
	 *            force a complete refresh instead of just reloading actual
	 *            changes. Will take longer time and should be used carefully.
	 * @param subject
	 *            caller subject
	 * @throws CMSServerException
	 *             if the operation could not be successfully performed.
	 */
	void forceContentRefresh(ContentId contentId, boolean deep,
			CMSubject subject) throws CMSServerException, CMSSecurityException;

	/**
	 * Clears the data from all currently loaded content data. This is a more
	 * aggressive step than syncCache.
	 *
	 * @param alsoSync
	 *            also trigger a syncCache operation so any content that is
	 *            currently in use will be reloaded.
	 * @param subject
	 *            caller subject
	*/
	void invalidateCaches(boolean alsoSync, CMSubject subject)
			throws CMSServerException;
}
