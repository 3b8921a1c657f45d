package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.CMSServerException;

/**
 * Service for finding content majors.
 */
public interface MajorService {
    /**
     * Get the id for a major given its name.
     *
     * @param name
     * @return An id. Never <code>null</code>. If a major with the name does not
     *         exist a major with id -1 exists to be returned.
     */
    public MajorInfo getMajorByName(String name) throws CMSServerException;

    /**
     * Get all handled contentMajors for the invoking service.
     *
     * @throws CMSServerException
     */
    public MajorInfo[] getHandledMajors() throws CMSServerException;

    /**
     *
     * @param majorId
     * @return MajorInfo matching supplied id
     */
    public MajorInfo getMajorInfo(int majorId) throws CMSServerException;
}
