/*
 * Holds the workflow state of one content item: its content id, the id of its workflow, and one
 * VersionWorkflowInfo per version. Versions sit in a TreeMap keyed by commit id, so the array
 * getter returns them in ascending commit-id order. Adding a version whose commit id is already
 * present replaces the earlier entry.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Content workflow info.
 */
public class ContentWorkflowInfo implements Serializable
{
    static final long serialVersionUID = -1L;
    
    protected final ContentId contentId;
    protected final RealContentId workflowId;
    protected final Map<Long, VersionWorkflowInfo> vwiById =
        new TreeMap<Long, VersionWorkflowInfo>();
    
    /**
     * Leaves both ids null and the version map empty.
     */
    ContentWorkflowInfo()
    {
        contentId = null;
        workflowId = null;
    }
    
    public ContentWorkflowInfo(
            ContentId contentId,
            RealContentId workflowId,
            VersionWorkflowInfo[] versions)
    {
        this.contentId = contentId;
        this.workflowId = workflowId;
        
        // A null versions array just yields an empty map.
        for (int v = 0; versions != null && v < versions.length; v++)
            addVersionWorkflowInfo(versions[v]);
    }
    
    public ContentId getContentId()
    {
        return contentId;
    }

    public RealContentId getWorkflowId()
    {
        return workflowId;
    }

    public VersionWorkflowInfo[] getVersionWorkflowInfos()
    {
        // Builds a new array on each call, ordered by commit id.
        return vwiById.values().toArray(new VersionWorkflowInfo[0]);
    }
    
    /**
     * Returns null when no version with this commit id has been added.
     */
    public VersionWorkflowInfo getVersionWorkflowInfo(long commitId)
    {
        return vwiById.get(commitId);
    }
    
    public void addVersionWorkflowInfo(VersionWorkflowInfo vwi)
    {
        // Versions are keyed and ordered by their commit id
        vwiById.put(vwi.getRealContentId().getCommitId(), vwi);
    }
    
    public String toString()
    {
        StringBuffer b = new StringBuffer("VersionWorkflowInfo(");
        b.append("contentId:").append(contentId);
        b.append(",workflowId:").append(workflowId);
        
        b.append(",versionWorkflowInfos:").append(vwiById.values());
        
        b.append(")");
        
        return b.toString(); 
    }
    
}
