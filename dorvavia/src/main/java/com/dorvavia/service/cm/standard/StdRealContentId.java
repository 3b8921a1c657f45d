/*
 * Holds one immutable triple of major, minor and commit id. Ordering compares major and minor
 * unsigned through StdContentId.compareContentIds and then the commit id signed, and the text form
 * is the content id's "major.minor" followed by a dot and the commit id.
 */
package com.dorvavia.service.cm.standard;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

import java.io.Serializable;

/**
 * A content id of major, minor and commit id, naming one version of a content.
 */
public class StdRealContentId implements RealContentId, Serializable {
    private static final long serialVersionUID = 1L;

    private final int _major;
    private final int _minor;
    private final long _commitId;

    public StdRealContentId(int major, int minor, long commitId) {
        _major = major;
        _minor = minor;
        _commitId = commitId;
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public long getCommitId() {
        return _commitId;
    }

    /**
     * Makes a new plain id on each call, equal to any other StdContentId with the same major and
     * minor.
     */
    public ContentId getContentId() {
        return new StdContentId(_major, _minor);
    }

    /**
     * Another real id is compared by commit id too; a plain content id by major and minor only.
     */
    public int compareTo(ContentId arg) {
        if (arg instanceof RealContentId) {
            return compareTo((RealContentId) arg);
        }

        return StdContentId.compareContentIds(this, arg);
    }

    public int compareTo(RealContentId arg) {
        int result = StdContentId.compareContentIds(this, arg);

        return (result != 0) ? result : Long.compare(_commitId, arg.getCommitId());
    }

    @Override
    public boolean equals(Object obj) {
        // Only another StdRealContentId can be equal, so a StdContentId with the same major and
        // minor is not.
        return obj instanceof StdRealContentId && ((StdRealContentId) obj)._major == _major
            && ((StdRealContentId) obj)._minor == _minor
            && ((StdRealContentId) obj)._commitId == _commitId;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * _major + _minor) + Long.hashCode(_commitId);
    }

    @Override
    public String toString() {
        // Example: major 7, minor 12345 and commit 3 print as "7.12345.3", the same text
        // StdIdFactory.createStringRepresentation gives.
        return getContentId() + "." + _commitId;
    }
}
