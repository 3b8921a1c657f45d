package com.dorvavia.service.cm.api;

/**
 * Interface for utility wrappers of content identities.
 *
 *
 * The major/minor are unsigned int values.
 */
public interface ContentId extends Comparable<ContentId>
{
    /** Minimum allowed value for major */
    final static int MIN_MAJOR = 0x00000000;

    /** Marker for undefined major, will never match real major or minor */
    //  <p>Comparison is comparing values as if unsigned... UNDEFINED_MAJOR will
    //  be considered larger than any valid identity in sort order.
    final static int UNDEFINED_MAJOR = 0xFFFFFFFF;
                                                       
    /** Minimum allowed value for minor */
    final static int MIN_MINOR = 0x00000000;

    /** Marker for undefined minor in major's range */
    final static int UNDEFINED_MINOR = 0xFFFFFFFF;

    /**
     * Get major part of contentid.
     */
    public int getMajor();

    /**
     * Get minor part of contentid.
     */
    public int getMinor();

    /**
     * Comparator for <code>ContentId</code>.
     * The comparison is first by major and if both are eqaul by minor.
     * Each of major then minor is unsigned values compare.
     */
    public int compareTo( ContentId arg );
}
