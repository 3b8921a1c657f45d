package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * Content-level metadata that is shared by all versions. The per-version details are in
 * VersionInfo.
 */
public interface ContentInfo {
    /**
     * Get content id of this content.
     */
    public ContentId getContentId();

    /**
     * Whether this content is versioned.
     */
    public boolean isVersionedContent();

    /**
     * Get external id of content.
     */
    public String getExternalId();

    /**
     * Get user id of creator of this content.
     */
    public String getCreatedBy();

    /**
     * Get the creation time of this content.
     */
    public long getCreationTime();

    /**
     * Get the id of the latest committed version of this content.
     */
    public RealContentId getLatestCommittedId();
    
    /**
     * @return Security id of this content.
     */
    public ContentId getSecurityId();

    /**
     * @return Acl id of this content.
     */
    public ContentId getAclId();
}
