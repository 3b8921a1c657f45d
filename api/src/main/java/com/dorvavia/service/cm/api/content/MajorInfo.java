package com.dorvavia.service.cm.api.content;

/**
 * Information about a content major.
 */
public interface MajorInfo {

    /**
     * @return The id of the major
     */
    public int getId();

    /**
     * @return The name of the major. The name does not change and can be hard
     * coded in code for efficiency.
     */
    public String getName();
}
