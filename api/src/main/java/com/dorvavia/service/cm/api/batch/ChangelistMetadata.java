package com.dorvavia.service.cm.api.batch;

import com.dorvavia.service.cm.api.event.EventId;

/**
 * Describes the change list's event window: the first event marks its head and the latest event
 * marks its end.
 */
public interface ChangelistMetadata
{

    /**
     * Retrieve the oldest event in the server side event log
     * (or the first event after the optional truncate event
     * if specified for table maintenance). This id marks the
     * head of the search window (time).
     */
    public EventId getFirstEventId();

    /**
     * Get metadata for the latest server event.
     */
    public EventId getLatestEventId();

    /**
     * Get current list of handled buckets
     */
    public int[] getHandledBucketSizes();

    /**
     * Redeclared so implementations define their own hashCode.
     */
    public int hashCode();
}
