package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * The main content transfer object in and out of server over the service
 * boundary. New contents with specified major gets a new minor. New updates on
 * contents with a specified version adds new versions to the original as
 * sucessor.
 */
public interface ContentTransferCommand {
    /**
     * Create a new versioned content.
     */
    public final static int CMD_CREATE_VERSIONED = 1;

    /**
     * Create a new content which doesn't support versioning.
     */
    public final static int CMD_CREATE_UNVERSIONED = 2;

    /**
     * Update a content that supports versioning.
     */
    public final static int CMD_UPDATE = 3;

    /**
     * Get one of the above commands.
     */
    public int getCommand();

    /**
     * For CMD_CREATE_* commands, the major under which the new content gets its minor.
     */
    public int getMajor();

    public void setMajor(int major);

    /**
     * Get the real content id this transfer command will commit from.
     */
    public RealContentId getLatestCommittedId();

    /**
     * Set the real content id this transfer command will commit from.
     */
    public void setLatestCommittedId(RealContentId commitId);

    /**
     * Get the maximum length of the history of version ids that the version
     * graph (controller content) will contain.
     */
    public int getMaxVersionInfoHistoryHint();

    /**
     * Set the maximum length of the history of version ids that the version
     * graph (controller content) will contain.
     */
    public void setMaxVersionInfoHistoryHint(int maxVersionInfoHistory);

    /**
     * Whether the server keeps the content lock after the commit.
     */
    public boolean getKeepLock();

    /**
     * Set (or get) id that the created content specified by this command will
     * receive when committed. If not set the next available id will be set
     * when committing.
     */
    public RealContentId getPreAllocatedId();
    /**
     * Leaving this unset lets the commit assign the next free id.
     */
    public void setPreAllocatedId(RealContentId realId);

    public String getExternalId();

    /**
     * The is...Set methods tell an unset value apart from one explicitly set, including one set to
     * null.
     */
    public boolean isExternalIdSet();

    public void setExternalId(String externalId);

    public ContentId getAclId();

    public boolean isAclIdSet();

    public void setAclId(ContentId aclId);

    public ContentId getSecurityId();

    public boolean isSecurityIdSet();

    public void setSecurityId(ContentId securityId);

    public void setKeepLock(boolean keepLock);

    /**
     * Get the content data for this command. Please note that this data is
     * not the original reference in several cases but MUST be used with
     * care and one should avoid changes to it by any means.
     */
    public ContentDataRead getContentData();

    /**
     * The returned data may not be the original reference, so make changes on a copy from
     * copyContentData.
     */
    public void setContentData(ContentDataRead content);

    /**
     * Returns empty data to fill in and then pass to setContentData.
     */
    public ContentData createContentData();

    /**
     * Copy current content data and returns it's copy
     */
    public ContentData copyContentData();

    /**
     * Add view id to set of already specified view id's.
     */
    public void addToView(int viewId);

    /**
     * Removes a view id from the set built up by addToView.
     */
    public void removeViewId(int viewId);

    public int [] getViewIds();
}
