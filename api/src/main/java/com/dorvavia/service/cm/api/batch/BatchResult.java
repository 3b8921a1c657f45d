/*
 * Result of a batch call: server timestamps, a count, and transfer objects read one at a time by
 * index, where each read may throw.
 */
package com.dorvavia.service.cm.api.batch;

import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.content.ContentTransfer;

public interface BatchResult
{
    public long getServerTimeStamp();

    public long getLastServerTimeStamp();

    public long getFirstServerTimeStamp();

    public int size();

    public ContentTransfer getTransferObject(int i)
        throws CMSServerException;
}
