/*
 * Callback receiving a batch of change events as one list.
 */
package com.dorvavia.service.cm.api.server;

import com.dorvavia.service.cm.api.event.EventInfo;

import java.util.List;

public interface ChangeListUpdateListener
{
    public void update(List<EventInfo> events);
}
