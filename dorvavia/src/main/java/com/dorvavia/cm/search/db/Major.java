package com.dorvavia.cm.search.db;

/**
 * Matches content in a major, or in any of a list of majors where majors is set.
 */
public class Major extends SearchExpression {
    public int major;
    public int[] majors;

    public Major(int major) {
        // A leaf condition, so it has no left or right expression.
        super(null, null);
        this.major = major;
    }
}
