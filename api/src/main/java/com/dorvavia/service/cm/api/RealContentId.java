package com.dorvavia.service.cm.api;

/**
 * Interface for utility wrappers of content identities
 * that has an unique commit id.
 */
public interface RealContentId extends ContentId
{
    /**
     * Lowest allowed commit id. The version sits in the lower byte, so 0x0000004d is commit 0 at
     * version 77.
     */
    final static int MIN_COMMIT_ID = 0x00000000;

    /**
     * Get content id part of unique content id,
     * i.e. without commit id.
     */
    public ContentId getContentId();

    /**
     * Get commit id and version of unique content id.
     * The lower byte contains the version
     * e.g. (long)0x0000004d means commitid=0, version=0x4d=77.
     */
    public long getCommitId();

    /**
     * Comparator for <code>RealContentId</code>.
     * The comparison is first by contentid and if both contentids are
     * eqaul then by commitid/version.
     */
    public int compareTo(RealContentId arg);
}
