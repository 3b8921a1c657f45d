package com.dorvavia.service.cm.standard;

import com.dorvavia.service.cm.api.ContentId;

import java.io.Serializable;

/**
 * A content id of major and minor, equal to any other StdContentId with the same two.
 */
public class StdContentId implements ContentId, Serializable {
    private static final long serialVersionUID = 1L;

    private final int _major;
    private final int _minor;

    public StdContentId(int major, int minor) {
        _major = major;
        _minor = minor;
    }

    /**
     * Takes the major and minor of any content id, so a real id gives its plain content id.
     */
    public StdContentId(ContentId contentId) {
        this(contentId.getMajor(), contentId.getMinor());
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public int compareTo(ContentId arg) {
        return compareContentIds(this, arg);
    }

    /**
     * Compares by major, then by minor, each as an unsigned value.
     */
    static int compareContentIds(ContentId id, ContentId arg) {
        // Unsigned, so a major of -1 reads as 4294967295 and sorts after major 5.
        int result = Integer.compareUnsigned(id.getMajor(), arg.getMajor());

        return (result != 0) ? result : Integer.compareUnsigned(id.getMinor(), arg.getMinor());
    }

    @Override
    public boolean equals(Object obj) {
        // Never equal to a StdRealContentId or another ContentId class with the same numbers.
        return obj instanceof StdContentId && ((StdContentId) obj)._major == _major
            && ((StdContentId) obj)._minor == _minor;
    }

    @Override
    public int hashCode() {
        // E.g. 1.2 hashes to 31 * 1 + 2 = 33.
        return 31 * _major + _minor;
    }

    @Override
    public String toString() {
        // Unsigned to match the parseUnsignedInt in StdIdFactory.
        return Integer.toUnsignedString(_major) + "." + Integer.toUnsignedString(_minor);
    }
}
