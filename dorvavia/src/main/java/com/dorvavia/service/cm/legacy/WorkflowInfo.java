/*
 * Carries a workflow's id with its states and actions as one serializable value; the constructor
 * stores the three references unchecked, nulls included, and the getters hand them back unchanged.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.cm.workflow.WorkflowState;
import com.dorvavia.service.cm.api.RealContentId;

import java.io.Serializable;

public class WorkflowInfo  implements Serializable
{
    /**
     * A fixed value, so deserialization does not depend on a computed class hash.
     */
    static final long serialVersionUID = -1;

    protected RealContentId workflowId;
    protected WorkflowState[] states;
    protected WorkflowAction[] actions;

    
    public WorkflowInfo(RealContentId workflowId, WorkflowState[] states,
            WorkflowAction[] actions)
    {
        this.workflowId = workflowId;
	this.states = states;
	this.actions = actions;
    }
    
	/**
	 *@return the workflow id
	 */
    public RealContentId getWorkflowId()
    {
	return workflowId;
    }
    
	/**
	 *@return the available actions for this content/workflow/state/user.
	 */
    public WorkflowAction[] getActions()
    {
	// Returns the constructor's array itself, so a caller's edits change this object.
	return actions;
    }
    	/**
	 *@return the available states for this workflow
	 */
    public WorkflowState[] getStates()
    {
	return states;
    }
}
