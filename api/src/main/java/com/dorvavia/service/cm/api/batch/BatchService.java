package com.dorvavia.service.cm.api.batch;

import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.event.EventId;
import com.dorvavia.service.cm.api.event.EventInfo;

/**
 * Batch access to contents and the event change list in single server calls.
 */
public interface BatchService
{
    /**
     * Special timestamp indicating current server time.
     */
    public static final long GET_SERVER_TIME = -1L;

    /**
     * Passing -1 as maxResult lets the server choose. The server also caps any larger value.
     */
    public static final int DEFAULT_MAX_RESULT_SIZE = -1;

    /**
     * Retrieve current server timestamp.
     */
    public long getServerTimestamp() throws CMSServerException;

    /**
     * Manual insertion of event into event queue.
     *
     * @param ei Event to record with general event information
     *  filled i.e. event id and timestamp must be <code>null</code>
     *
     * @see <code>EventInfo</code>
     */
    public void recordEvent(EventInfo ei) throws CMSServerException;

    /**
     * Manual insertion of events into event queue.
     *
     * @param ei Events to record with general event information
     *  filled i.e. event id and timestamp must be <code>null</code>
     *
     * @see <code>EventInfo</code>
     */
    public void recordEvents(EventInfo[] ei) throws CMSServerException;

    /**
     * Retrieve view change list, changed contents where the view
     * in question exists in the content version of the changed content.
     *
     * @param previousEventId <code>null</code> means start from first event
     *  i.e. current first event matching specification.
     * @param maxResult Maximum size of returned result.
     *  <code>DEFAULT_MAX_RESULT_SIZE</code> means server decides. The maximum
     *  possible declared result size is limited on the server side.
     * @param onlyWarnings Setting true will filter out all categories except warning.
     * @param caller Caller credentials.
     *
     * @see <code>ChangelistResult</code>
     */
    public ChangelistResult getChangelist(EventId previousEventId, int maxResult,
                                          boolean onlyWarnings, CMSubject caller)
        throws CMSNotFoundException, CMSServerException;

    /**
     * Retrieve retrieval completion and distribution handling information
     * of the change list.
     */
    public ChangelistMetadata getChangelistMetadata()
        throws CMSServerException;

    /**
     * Send a commit request over the service boundary. The marked operations
     * are performed in a joint transaction and all contents changed in this
     * commit are stamped with an identical timestamp - may be used to update
     * related or depending contents. Use only the commandlist and modify 
     * interface on the server side.
     *
     * @param commandlist Command list.
     * @param caller Caller credentials.
     * @return The sent commandlist with resolved RealIDs and possible 
     * content view changes and external id updates (from system handled 
     * functions).
     */
    public BatchResult commit(ContentTransferCommand[] commandlist,
                              ContentTransferFilter filter, CMSubject caller) 
        throws CMSServerException, CMSSecurityException, CMSNotFoundException, CMSConflictException;
    
    /**
     * Send a retrieval request of one or more contents at once..
     *
     * @param idlist Real (with commit id after version number) content identities.
     * @param filter Select which content parts to include in result.
     * @param caller Caller credentials.
     * @return Response of selected content parts for the specified ids.
     */
    public BatchResult getContents(RealContentId idlist[],
                                   ContentTransferFilter filter, CMSubject caller) 
        throws CMSServerException;
    
    /**
     * Send a retrieval request of one or more contents at once, complete history
     * search based on timestamp. Max size of returned list may be specified, the
     * server side has a lower limit on the maximum possible value. Please note that
     * the units represented by the elements in idlist may hold multiple versions
     * when returned (matching the timestamp criteria).
     *
     * @param maxResult Maximum size of returned result.
     *  <code>DEFAULT_MAX_RESULT_SIZE</code> means server decides. The maximum
     *  possible declared result size is limited on the server side.
     * @param timeStamp Indicator when the content must contain
     * a version to be included in the search for the selected versions.
     * @param idlist Content identities.
     * @param filter Select which content parts to include in result.
     * @param caller Caller credentials.
     * @return Response of selected content parts for the specified ids.
     */
    public BatchResult getContents(int maxResult, long timeStamp,
                                   ContentId idlist[],
                                   ContentTransferFilter filter, CMSubject caller) 
        throws CMSServerException;    
}
