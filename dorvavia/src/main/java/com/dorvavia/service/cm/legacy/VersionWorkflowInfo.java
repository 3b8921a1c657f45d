/*
 * Holds the workflow state of one content version: the version id, the workflow id, who approved
 * it and when, the current state and the possible actions. All fields are final and set by one of
 * the two constructors. The getters return them as stored, and toString prints them in one line.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.workflow.WorkflowAction;
import com.dorvavia.cm.workflow.WorkflowState;
import com.dorvavia.service.cm.api.RealContentId;

import java.io.Serializable;

public class VersionWorkflowInfo implements Serializable 
{
    /**
     * Fixed at -1. Java serialization rejects a stream whose class has a different value, so
     * changing it breaks reading instances serialized earlier.
     */
    static final long serialVersionUID = -1;

    protected final RealContentId contentId;

    protected final RealContentId workflowId;

    protected final String approvedBy;

    protected final long approvedTime;

    protected final WorkflowState currentState;

    /**
     * The array is stored and returned by reference, so changes to its elements are seen by every
     * holder of this object.
     */
    protected final WorkflowAction[] possibleActions;

    /**
     * Package-private, so only code in this package can create the empty instance, with every
     * reference null and approvedTime 0.
     */
    VersionWorkflowInfo()
    {
        contentId = null;
        workflowId = null;
        approvedBy = null;
        approvedTime = 0;
        currentState = null;
        possibleActions = null;
    }

    public VersionWorkflowInfo(RealContentId contentId, RealContentId workflowId, String approvedBy,
            long approvedTime, WorkflowState currentState, WorkflowAction[] possibleActions)
    {
        super();

        this.contentId = contentId;
        this.workflowId = workflowId;
        this.approvedBy = approvedBy;
        this.approvedTime = approvedTime;
        this.currentState = currentState;
        this.possibleActions = possibleActions;
    }

    /**
     * Version ID of the content.
     */
    public RealContentId getRealContentId()
    {
        return contentId;
    }

    /**
     * ID of the workflow currently in use.
     */
    public RealContentId getWorkflowId()
    {
        return workflowId;
    }

    /**
     * User that approved this version.
     */
    public String getApprovedBy()
    {
        return approvedBy;
    }

    /**
     * Time this version was approved.
     */
    public long getApprovedTime()
    {
        return approvedTime;
    }

    /**
     * Current workflow state of this version.
     */
    public WorkflowState getCurrentWorkflowState()
    {
        return currentState;
    }

    /**
     * Possible workflow actions for this version.
     */
    public WorkflowAction[] getPossibleWorkflowActions()
    {
        return possibleActions;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer("VersionWorkflowInfo(");
        b.append("contentId:").append(contentId);
        b.append(",workflowId:").append(workflowId);
        b.append(",approvedBy:").append(approvedBy);
        b.append(",approvedTime:").append(approvedTime);
        b.append(",currentState:").append(currentState);
        // A null array omits the section entirely; otherwise each action is followed by a comma,
        // so two actions A and B print as possibleActions:A,B,).
        if (possibleActions != null) {
            b.append(",possibleActions:");
            for (int i = 0; i < possibleActions.length; i++) {
                b.append(possibleActions[i]).append(",");
            }
        }
        b.append(")");
        return b.toString();
    }
}
