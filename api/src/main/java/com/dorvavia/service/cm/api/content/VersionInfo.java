package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.RealContentId;

/**
 * Details of one committed version. Version 0 marks uncommitted content that has no history.
 */
public interface VersionInfo {
    /**
     * Get the versionId of this content version. The major and minor in the
     * RealContentId is the controller contents major and minor. If version is
     * 0 the content is uncommitted and has no versioned history.
     */
    public RealContentId getRealContentId();

    /**
     * Get version number. This is an opqaue number but is different for
     * every committed version of a content.
     */
    public int getVersion();

    /**
     * Get the time of commit.
     */
    public long getCommittedTime();

    /**
     * Get who did the commit, or null of not yet commited.
     */
    public String getCommittedBy();

    /**
     * Get the version preceding this version.
     */
    public RealContentId getPreviousVersion();
}
