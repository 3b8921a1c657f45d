package com.dorvavia.service.cm.api.file;

/**
 * The hit and miss counters refer to getInfo requests answered from the cache versus the remote
 * FileService.
 */
public interface FileServiceStatistics
{
    /**
     * Returns the total number of files that has been successfully uploaded.
     *
     * @return the total number of files that has been successfully uploaded.
     */
    public long getSuccessfulUploadCount();

    /**
     * Returns the total number of files that has been successfully removed.
     *
     * @return the total number of files that has been successfully removed.
     */
    public long getSuccessfulRemoveCount();

    /**
     * Returns the number of times that a getInfo request has been
     * fullfilled with cached data.
     *
     * @return the number of times that a getInfo request has been fullfilled with cached data.
     */
    public long getHits();

    /**
     * Returns the number of times that a getInfo request could not be
     * fullfilled with cached data.
     *
     * @return the number of times that a getInfo request could not be fullfilled with cached data.
     */
    public long getMisses();

    /**
     * Returns the percentage of cache hits.
     *
     * @return the percentage of cache hits.
     */
    public int getHitPercentage();

    /**
     * Returns the most recently cached infoPath.
     *
     * @return the most recently cached infoPath.
     */
    public String getLatestHit();

    /**
     * Returns the most recently requested infoPath for which
     * the remote FileService was contacted (i.e a cache miss).
     *
     * @return the most recently requested infoPath for which the remote FileService was contacted.
     */
    public String getLatestMiss();

    /**
     * Returns the most recently uploaded file path.
     *
     * @return the most recently uploaded file path.
     */
    public String getLatestUploaded();

    /**
     * Returns the most recently removed file path.
     *
     * @return the most recently removed file path.
     */
    public String getLatestRemoved();


}
