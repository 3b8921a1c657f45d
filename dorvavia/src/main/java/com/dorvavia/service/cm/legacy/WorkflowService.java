package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * Workflow operations on content, each checked against the calling subject.
 */
public interface WorkflowService {
	
    /**
     * Returns the WorkflowInfo which describes  a workflow.
     * @param workflowId the specific workflow version.
     */
    WorkflowInfo getWorkflowInfo(RealContentId workflowId, CMSubject caller)
			throws CMSServerException, CMSSecurityException;

    /**
     * Get the ContentWorkflowInfo for a piece of content.
     */
    ContentWorkflowInfo getContentWorkflowInfo(ContentId cid, CMSubject caller)
			throws CMSServerException, CMSSecurityException;

    /**
     * Get the VersionWorkflowInfo for a piece of content.
     */
    VersionWorkflowInfo getVersionWorkflowInfo(RealContentId rcid, CMSubject caller)
			throws CMSServerException, CMSSecurityException;

	/**
	 * Sets the workflow of a piece of content.
	 * @param cid the content
	 * @param workflowId the wanted workflow
	 */
    void setContentWorkflowId(RealContentId cid, RealContentId workflowId, CMSubject caller)
			throws CMSServerException, CMSSecurityException, CMSConflictException,
	    CMSNotFoundException; 

    /**
     * Performs a workflow action on a content version; the exceptions mirror setContentWorkflowId,
     * so a missing content, conflicting change or denied caller surfaces here.
     */
    void doContentWorkflowAction(RealContentId cid, WorkflowAction action, 
				 CMSubject caller)
			throws CMSServerException, CMSSecurityException, CMSConflictException, 
	    CMSNotFoundException; 

}
