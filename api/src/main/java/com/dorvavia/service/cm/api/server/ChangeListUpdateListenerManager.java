/*
 * Registers change list listeners, optionally for one view, and reports how many are registered.
 */
package com.dorvavia.service.cm.api.server;

public interface ChangeListUpdateListenerManager {

	public void addChangeListUpdateListener(ChangeListUpdateListener listener);
	
	public void addChangeListUpdateListener(ChangeListUpdateListener listener, int view);

	public int getListenerCount();
}
