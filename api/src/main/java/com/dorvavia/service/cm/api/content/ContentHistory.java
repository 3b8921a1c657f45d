package com.dorvavia.service.cm.api.content;

/**
 * Content info together with the version list. A single version lookup may be slower than fetching
 * all versions.
 */
public interface ContentHistory extends ContentInfo {
    /**
     * Get information about the versions of this content.
     */
    public VersionInfo[] getVersionInfos();

    /**
     * Get information about a specific version. This is probably not as
     * efficient as getting all version infos.
     */
    public VersionInfo getVersionInfo(long version);
}
