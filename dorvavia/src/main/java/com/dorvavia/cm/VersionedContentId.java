package com.dorvavia.cm;

/**
 * A content id with the version that selects one of its versions; the version serves as the
 * commit id of the matching real content id.
 */
public class VersionedContentId {
    private final int _major;
    private final int _minor;
    private final long _version;

    public VersionedContentId(int major, int minor, long version) {
        _major = major;
        _minor = minor;
        _version = version;
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    /**
     * Used as the commit id when a real content id is built from this id.
     */
    public long getVersion() {
        return _version;
    }
}
