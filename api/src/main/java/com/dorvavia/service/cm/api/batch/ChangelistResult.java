package com.dorvavia.service.cm.api.batch;

import com.dorvavia.service.cm.api.event.EventId;
import com.dorvavia.service.cm.api.event.EventInfo;

import java.util.List;

/**
 * A page of change list events, which can be iterated as a List. Following getNextEventId pages
 * forward until it returns null.
 */
public interface ChangelistResult extends List<EventInfo>
{

    /**
     * This is the previous (in history,
     * i.e. more closet to the beginning than the specified start) event id again,
     * unless this is the first event where the previous id is <code>null</code>.
     */
    public EventId getPreviousEventId();

    /**
     * This is the last event in the returned result. The next event id is
     * <code>null</code> if nothing was found beyond this event
     * at request completion or if no events were found at the event id
     * specified for this call.
     */
    public EventId getNextEventId();

    /**
     * Redeclared so implementations define their own hashCode.
     */
    public int hashCode();
}
