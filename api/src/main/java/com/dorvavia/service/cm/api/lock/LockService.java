package com.dorvavia.service.cm.api.lock;

import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;

/** Lock a content to a user. The content can then be written
 * to only by that user.
 */
public interface LockService {

	/**
	 * Passing 0 as timeoutMillis selects the service's default timeout.
	 */
	int DEFAULT_TIMEOUT = 0;

	/** Locks the specified content to the subjects user until
	 * until the specified timeout time has passed.
	 *
	 * @param contentIds the ids for content to be locked.
	 * @param timeoutMillis the timeout value for the lock operation.
	 * @param subject the subject under which this operation should be executed for.
	 *
	 * @throws CMSConflictException if one or more of the locks could not be created.
	 */
	void lock(ContentId[] contentIds, long timeoutMillis, CMSubject subject)
			throws CMSServerException, CMSSecurityException, CMSConflictException;

	/** Removes the locks from the specified content, secured by the
	 * user that performed the lock in the first place.
	 * Only this user can unlock the lock.
	 *
	 * @param contentIds the ids for content to be unlocked.
	 * @param subject the subject under which this operation should be executed for.
	 *
	 * @throws CMSConflictException if one or more of the unlocks could not be performed.
	 */
	void unlock(ContentId[] contentIds, CMSubject subject)
			throws CMSServerException, CMSSecurityException,
			CMSConflictException;

	/**
	 * This takes over existing locks described by LockInfo objects, typically obtained from
	 * getLock or getLocks. It may fail with CMSConflictException.
	 */
	void stealLocks(LockInfo[] locks, CMSubject subject)
			throws CMSServerException, CMSSecurityException, CMSConflictException;

	/** Gets the lock information for a single existing lock.
	 *
	 * @param contentId the id of the content that information is request for.
	 * @param subject the subject under which this operation should be executed for.
	 *
	 * @return the lock information from the specified content.
	 */
	LockInfo getLock(ContentId contentId, CMSubject subject)
			throws CMSServerException, CMSSecurityException;

	/** Gets the lock information for a number of existing locks.
	 *
	 * @param contentIds the ids of the content that information is request for.
	 * @param subject the subject under which this operation should be executed for.
	 *
	 * @return the lock information from the specified content.
	 */
	LockInfo[] getLocks(ContentId[] contentIds, CMSubject subject)
			throws CMSServerException, CMSSecurityException;

	/** Retrieves the lock information from active locks owned by the user.
	 *
	 * @param subject the subject under which this operation should be executed for.
	 *
	 * @return the lock information from the active locks.
	 */
	LockInfo[] getActiveLocks(CMSubject subject) throws CMSServerException,
			CMSSecurityException;

	/** Asserts that the specified content is still locked.
	 *
	 * @param contentIds the ids of the content that information is request for.
	 * @param subject the subject under which this operation should be executed for.
	 */
	void assertLocked(ContentId[] contentIds, CMSubject subject)
			throws CMSServerException, CMSSecurityException,
			CMSConflictException;

}
