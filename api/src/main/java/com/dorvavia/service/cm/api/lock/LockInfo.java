/*
 * Describes one lock: which content is held, by whom, and when it times out.
 */
package com.dorvavia.service.cm.api.lock;

import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;

/** Info about a current lock.
 */
public interface LockInfo {
	public ContentId getLocked();

	public CMSubject getLocker();

	public long getLockTimeoutTime();
}
